/*
 * Scans KeyEvent's public fields by reflection for the KEYCODE_ constant with the given value and
 * returns its name without the prefix, or null when none matches.
 */
package com.solleto.nbc014c2;

import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyEvent;

import java.lang.reflect.Field;

/**
 * Robolectric has no native key-code names, so KeyEvent.keyCodeToString gives bare numbers there.
 * This names a key code as a device does, after its KEYCODE_ constant. Registered in
 * robolectric.properties.
 */
@Implements(KeyEvent.class)
public class KeyCodeNames extends ShadowKeyEvent {

    @Implementation
    protected static String nativeKeyCodeToString(int keyCode) throws IllegalAccessException {
        for (Field field : KeyEvent.class.getFields()) {
            // getInt(null) reads the static constant and the first match wins, e.g. 23 finds
            // KEYCODE_DPAD_CENTER and returns DPAD_CENTER.
            if (field.getName().startsWith("KEYCODE_") && field.getInt(null) == keyCode) {
                return field.getName().substring("KEYCODE_".length());
            }
        }
        return null;
    }
}
