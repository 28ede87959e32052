package com.evrerel.qidian.common.utils;

import android.content.Context;

import com.evrerel.qidian.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * This class encompasses all the smileys logic.
 */
public class EmojiParser {

    /**
     * Matches any text in square brackets, e.g. "[abc]", whether or not it is a known smiley.
     */
    public final Pattern mPattern;
    public final HashMap<String, Integer> mSmileyToRes;

    public String[] mSmileyTexts;

    private static EmojiParser sInstance = null;
    private final Context mContext;

    public static EmojiParser getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EmojiParser(context);
        }
        return sInstance;
    }


    public int getSmileyDrawableId(final String smiley) {
        Integer resId = mSmileyToRes.get(smiley);
        return resId != null ? resId : -1;
    }

    public String[] getSmilyTextArray() {
        return mSmileyTexts;
    }
    private EmojiParser(Context context) {
        mContext = context;
        // The order of this array fixes the drawable for each entry: index i uses
        // expression_(i+1).
        mSmileyTexts = mContext.getResources().getStringArray(R.array.emoji_smiley_texts);
        mSmileyToRes = buildSmileyToRes();
        mPattern = buildPattern();
    }

    /**
     * Builds the hashtable we use for mapping the string version
     * of a smiley to a resource id for the icon version.
     */
    private HashMap<String, Integer> buildSmileyToRes() {
        HashMap<String, Integer> smileyToRes = new HashMap<String, Integer>(
                mSmileyTexts.length);

        for (int i = 0; i < mSmileyTexts.length; i++) {

            // A later duplicate text overwrites the earlier entry's drawable.
            smileyToRes.put(mSmileyTexts[i], getSmileyResources(i + 1 + ""));
        }

        return smileyToRes;

    }

    /**
     * Position is 1-based, e.g. "1" resolves R.drawable.expression_1; -1 is returned when no such
     * drawable exists.
     */
    private int getSmileyResources(String position) {
        String drawableName = "expression_" + position;
        int resId = -1;
        try {
            // Looks up R.drawable.expression_<position> by reflection
            Field field = R.drawable.class.getDeclaredField(drawableName);
            if (field != null) {
                resId = field.getInt(null);
            }
        } catch (Exception e) {
        }
        return resId;
    }

    private Pattern buildPattern() {

        Pattern pattern = null;
        try {
            // Set the pattern we will use to extract where the smiley lies in the
            // text.
            pattern = Pattern.compile("\\[" +
                    "[^\\]]+" + // the internals of the square brackets
                    "\\]",
                    Pattern.CASE_INSENSITIVE);
        } catch (Exception e) {

        }

        return pattern;
    }


}
