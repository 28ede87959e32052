/*
 * Replaces emoji codes in text with image spans and builds the emoji picker grid. Codes, drawables
 * and tips all come from NewEmojiParser. The grid inserts the tapped code at the cursor, then
 * re-renders the whole field through getSmileySpan so the new code shows as an image.
 */
package com.evrerel.qidian.message.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.common.utils.ThemeUtil;

import java.util.regex.Matcher;

/**
 * 表情：文本中的表情代码（如 /:smile@）换成表情图片，表情面板点选后把代码插入输入框。
 * 代码、图片和提示来自 NewEmojiParser（R.array.emoji_smiley_another_texts → R.drawable.expression_N）。
 */
public class EmojiManager {

    private static EmojiManager sInstance;
    /**
     * Size in dp used by addSmileySpans when no text size is known.
     */
    private static final int DEFAULT_SIZE_DP = 20;
    private static final int COLUMNS = 7;

    private EmojiManager() {
    }

    public static EmojiManager getInstance() {
        if (sInstance == null) {
            synchronized (EmojiManager.class) {
                if (sInstance == null) {
                    sInstance = new EmojiManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Every call asks NewEmojiParser.getInstance with the application context.
     */
    private static NewEmojiParser parser() {
        return NewEmojiParser.getInstance(RCSApp.getInstance());
    }

    /**
     * 表情代码换成默认大小的表情图片
     */
    public static CharSequence addSmileySpans(CharSequence text) {
        // The 20 dp size is converted to pixels first, because getSmileySpan treats its size as
        // pixels.
        return getInstance().getSmileySpan(text, ThemeUtil.dpToPx(RCSApp.getInstance(), DEFAULT_SIZE_DP));
    }

    /**
     * 表情代码换成与文字一样大的表情图片；不认识的代码保持原样
     */
    public CharSequence getSmileySpan(CharSequence text, float textSize) {
        // Null text yields an empty string rather than null.
        if (text == null) {
            return "";
        }
        NewEmojiParser parser = parser();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // With no pattern, the text comes back as an unchanged span builder.
        if (parser.mPattern == null) {
            return builder;
        }
        Matcher matcher = parser.mPattern.matcher(text);
        while (matcher.find()) {
            Integer resId = parser.mSmileyToRes.get(matcher.group());
            // Codes with no drawable, or mapped to -1, stay as plain text.
            if (resId == null || resId == -1) {
                continue;
            }
            Drawable drawable = RCSApp.getInstance().getResources().getDrawable(resId);
            // The image is 1.2 times the text size. For example, 40 px text gives a 48 px square.
            int size = (int) (textSize * 1.2f);
            drawable.setBounds(0, 0, size, size);
            // The span covers exactly the code's characters, so the code stays in the text and
            // copying it still yields the code.
            builder.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * 在 container 中放入表情面板；点一个表情，把它的代码插到 editText 的光标处。
     * mode 为面板的页签（0、1），两页用同一套表情。
     */
    public void initEmojiGrid(View container, final EditText editText, int mode) {
        // A container that cannot hold children is ignored, and no grid is built.
        if (!(container instanceof ViewGroup)) {
            return;
        }
        final Context context = container.getContext();
        final String[] codes = parser().getSmilyTextArray();
        GridView grid = new GridView(context);
        grid.setNumColumns(COLUMNS);
        // Each mode's grid gets its own tag, so the two tabs can be told apart.
        grid.setTag("emoji_grid_" + mode);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return codes.length;
            }

            @Override
            public Object getItem(int position) {
                return codes[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled cell when it is already an ImageView.
                ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
                int size = ThemeUtil.dpToPx(context, 36);
                iv.setLayoutParams(new GridView.LayoutParams(size, size));
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iv.setImageResource(parser().getSmileyDrawableId(codes[position]));
                // The code's tip is used as the accessibility description.
                iv.setContentDescription(parser().mSmileyTipRes.get(codes[position]));
                return iv;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Editable text = editText.getText();
                // With no cursor the selection start is -1, so the code is inserted at the start.
                int start = Math.max(editText.getSelectionStart(), 0);
                text.insert(start, codes[position]);
                // The whole field is rebuilt from plain text, so every code, old and new, gets a
                // fresh span at the field's text size.
                editText.setText(getSmileySpan(text.toString(), editText.getTextSize()));
                // Puts the cursor right after the inserted code, capped at the new text length.
                editText.setSelection(Math.min(start + codes[position].length(), editText.getText().length()));
            }
        });
        ViewGroup group = (ViewGroup) container;
        // Replaces anything already in the container, so calling this again does not stack grids.
        group.removeAllViews();
        group.addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
