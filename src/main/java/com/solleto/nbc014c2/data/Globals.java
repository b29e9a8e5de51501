/*
 * Holds static state shared across the app's activities: a string session map, the media
 * notification id and the fixed list of rotation codes.
 */
package com.solleto.nbc014c2.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Globals {
    public static Map<String, String> SESSION = new HashMap<String, String>();
    public static int NOTIFICATION_ID = 40;

    /**
     * This order is the spinner order in RotationActivity, and its first entry matches that
     * screen's fallback.
     */
    public static ArrayList<String> rotations = new ArrayList<String>() {{
        add("TV4A");
        add("TV4B");
        add("TV4C");
        add("TV4D");
        add("TV4E");
        add("TV4F");
        add("TV5A");
        add("TV5B");
        add("TV5C");
        add("TV5D");
        add("TV5E");
        add("TV5F");
    }};
}
