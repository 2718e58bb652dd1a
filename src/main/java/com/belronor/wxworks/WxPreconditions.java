/*
 * Null check that throws NullPointerException with the given message, or else returns its argument
 * so it can be used inline.
 */
package com.belronor.wxworks;

public final class WxPreconditions {
    private WxPreconditions() {
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
