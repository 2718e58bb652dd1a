/*
 * Caches one settings object per class, made through its public (Context) constructor on the first
 * request and returned as the same instance afterwards.
 */
package com.belronor.android.framework.app.settings;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Hands out the app's settings objects, one instance per class, made with their (Context) constructor. */
public class SettingsManager {
    private final Context context;
    private final Map<Class<?>, Object> settings = new HashMap<>();

    public SettingsManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two first calls for one class cannot make two instances. If
     * construction fails, an IllegalArgumentException is thrown and nothing is cached, so the next
     * call tries again.
     */
    public synchronized <T> T getSettings(Class<T> type) {
        Object instance = settings.get(type);
        if (instance == null) {
            try {
                instance = type.getConstructor(Context.class).newInstance(context);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(type + " needs a public (Context) constructor", e);
            }
            settings.put(type, instance);
        }
        return type.cast(instance);
    }
}
