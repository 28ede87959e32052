/*
 * Parses smiley codes for messages by mapping each code from a string-array resource to a drawable
 * id and a tip string, and by offering a regex that finds codes in text. A single shared instance
 * is built on first request and keeps the first Context it is given. The constructor loads both
 * arrays before building the maps, which index into them by position. The regex is a fixed list of
 * "/:name@" codes and is not built from the arrays.
 */
package com.evrerel.qidian.message.manager;

import android.content.Context;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.utils.MyLogger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.regex.Pattern;

public class NewEmojiParser {

    private static NewEmojiParser sInstance;
    private final Context mContext;
    public final HashMap<String, Integer> mSmileyToRes;
    public final HashMap<String, String> mSmileyTipRes;

    public final Pattern mPattern;
    public String[] mSmileyTexts;
    public String[] mSmileyTipTexts;
    /**
     * Only the first call's Context is used; later arguments are ignored once the instance exists.
     */
    public static NewEmojiParser getInstance(Context c) {
        if (sInstance == null) {
            sInstance = new NewEmojiParser(c);
        }
        return sInstance;
    }

    /**
     * An unknown code yields -1.
     */
    public int getSmileyDrawableId(String code) {
        Integer resId = mSmileyToRes.get(code);
        // A known code can also yield -1 if its drawable lookup failed while the map was being
        // built.
        return resId != null ? resId : -1;
    }

    public String[] getSmilyTextArray() {
        return mSmileyTexts;
    }

    private NewEmojiParser(Context c) {
        mContext = c;
        mSmileyTexts = mContext.getResources().getStringArray(R.array.emoji_smiley_another_texts);
        mSmileyTipTexts = mContext.getResources().getStringArray(R.array.emoji_smiley_another_tip_texts);
        // The arrays must be loaded before this point, because both builders read them.
        mSmileyToRes = buildSmileyToRes();
        mSmileyTipRes = buildSmileyTipRes();
        mPattern = buildPattern();
    }

    private HashMap<String, String> buildSmileyTipRes() {
        HashMap<String, String> smileyTipRes = new HashMap<String, String>(mSmileyTipTexts.length);
        for (int i = 0; i < mSmileyTipTexts.length; i++) {
            // Tips pair with codes by position, so the tip array must not be longer than the code
            // array; a repeated code keeps its last tip.
            smileyTipRes.put(mSmileyTexts[i], mSmileyTipTexts[i]);
        }
        return smileyTipRes;
    }
    private HashMap<String, Integer> buildSmileyToRes() {
        HashMap<String, Integer> smileyToRes = new HashMap<String, Integer>(mSmileyTexts.length);
        for (int i = 0; i < mSmileyTexts.length; i++) {
            // Position i maps to drawable number i+1, so the first code (i = 0) looks up
            // "expression_1".
            smileyToRes.put(mSmileyTexts[i], getSmileyResources((i+1) + ""));
        }
        return smileyToRes;
    }


    private int getSmileyResources(String codeName) {
        int resId = -1;
        String resName = "expression_" + codeName;
        try {
            Class<?> clazz = R.drawable.class;
            // A missing field throws NoSuchFieldException, which is logged, and -1 is returned.
            Field field = clazz.getDeclaredField(resName);
            if (field != null) {
                // Drawable ids are static fields, so no instance is passed.
                resId = field.getInt(null);
            }
        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
        }
        return resId;
    }

    private Pattern buildPattern() {
        Pattern pattern = null;
        try{
            // Each alternative is a literal "/:" + name + "@" with no regex metacharacters, so the
            // match is exact.
            String regex = "/:risus@|/:naughty@|/:sweat@|/:titter@|/:goodbye@|/:beat@|/:wipe@|/:pig@|/:rose@|/:tears@|/:cry@|/:hush@|/:cruel@|/:crazy@|/:grievance@|/:stool@|/:bomb@|/:kitchenknife@|/:loveliness@|/:eroticism@|/:shy@|/:complacent@|/:vomit@|/:smile@|/:angry@|/:awkward@|/:terrified@|/:coldsweat@|/:lovingheart@|/:courtship@|/:supercilious@|/:arrogance@|/:sad@|/:surprise@|/:question@|/:sleep@|/:kiss@|/:rustic@|/:decay@|/:twitchmouth@|/:cattiness@|/:struggle@|/:asleep@|/:rightprecedence@|/:hug@|/:awfully@|/:contempt@|/:dizzy@|/:soldier@|/:poor@|/:strong@|/:week@|/:handshake@|/:victory@|/:fist@|/:fade@|/:rice@|/:cake@|/:watermelon@|/:beer@|/:ladybird@|/:seduce@|/:ok@|/:loveyou@|/:coffee@|/:moon@|/:knife@|/:disappointing@|/:mauler@|/:heartbroken@|/:sun@|/:gift@|/:soccer@|/:skeleton@|/:lightning@|/:hungry@|/:sleepy@|/:curse@|/:torment@|/:digout@|/:applause@|/:solidfood@|/:leftprecedence@|/:yawn@|/:weeping@|/:threaten@|/:basketball@|/:tabletennis@|/:no@|/:shutup@|/:fortunecat@|/:doublehappiness@|/:firecracker@|/:lantern@|/:makefortune@|/:singsong@|/:shopping@|/:email@|/:graceful@|/:acclaim@|/:pray@|/:burst@|/:lollipop@|/:milk@|/:noodle@|/:banana@|/:aircraft@|/:car@|/:lheadstock@|/:carriage@|/:rheadstock@|/:cloudy@|/:rain@|/:money@|/:panda@|/:bulb@|/:windmill@|/:alarm@|/:umbrella@|/:colorball@|/:diamondring@|/:sofa@|/:tissue@|/:pill@|/:gun@|/:frog@";
            pattern = Pattern.compile(regex);
        } catch (Exception e) {

        }
        // If compilation throws, null is returned and mPattern stays null.
        return pattern;
    }
}
