/*
 * A checked exception that carries only a message string.
 */
package com.belronor.wxworks;

public class WxWorksInitializationException extends Exception {
    public WxWorksInitializationException(String message) {
        super(message);
    }
}
