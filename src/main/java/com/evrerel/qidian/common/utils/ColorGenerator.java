package com.evrerel.qidian.common.utils;

import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

/**
 * Picks a stable colour for a key (a name) from a palette, for letter avatars.
 */
public class ColorGenerator {

    public static final ColorGenerator DEFAULT = new ColorGenerator(Arrays.asList(
            0xfff16364, 0xfff58559, 0xfff9a43e, 0xffe4c62e, 0xff67bf74,
            0xff59a2be, 0xff2093cd, 0xffad62a7, 0xff805781));

    private final List<Integer> mColors;

    private ColorGenerator(List<Integer> colors) {
        mColors = colors;
    }

    /**
     * The same key always gives the same colour.
     */
    public int getColor(Object key) {
        return mColors.get(Math.abs(key.hashCode() % mColors.size()));
    }

    /**
     * getColor as a web colour "#rrggbb".
     */
    public String getRgbColor(Object key) {
        int color = getColor(key);
        return String.format("#%02x%02x%02x", Color.red(color), Color.green(color), Color.blue(color));
    }
}
