/*
 * Builds a dialog whose body is chosen when the dialog is created: a single- or multi-choice
 * ListView when items were given, else a padded TextView when a message was given, else whatever
 * the parent builder makes. The items and message setters only store values. onCreateContentView,
 * called from the parent Dialog.Builder, turns them into views and keeps the list in mListView,
 * which the two selection getters then read back. The overridden setters only narrow the return
 * type so that chained calls keep the SimpleDialog.Builder type.
 */
package com.evrerel.qidian.common.view.dialog;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrerel.qidian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A Dialog whose content is a message, a single-choice list or a multi-choice list (or a layout
 * of the caller's, as Dialog).
 */
public class SimpleDialog extends Dialog {

    public SimpleDialog(Context context, int style) {
        super(context, style);
    }

    public static class Builder extends Dialog.Builder {

        private String mMessage;
        private String[] mItems;
        /**
         * Indexes to check when the list is built; a single-choice list keeps one entry, and
         * indexes outside 0..items.length-1 are skipped then.
         */
        private int[] mCheckedItems;
        private boolean mMultiChoice;
        /**
         * Set only by onCreateContentView, and set back to null there when no list is made; until
         * then both selection getters return null.
         */
        private ListView mListView;

        public Builder(int styleId) {
            super(styleId);
        }

        public Builder message(String message) {
            mMessage = message;
            return this;
        }

        /** a single-choice list, with the item at checkedIndex chosen at first */
        public Builder items(String[] items, int checkedIndex) {
            mItems = items;
            // A negative index leaves nothing checked, since onCreateContentView skips indexes out
            // of range, e.g. items(names, -1).
            mCheckedItems = new int[]{checkedIndex};
            mMultiChoice = false;
            return this;
        }

        /** a multi-choice list, with the items at these indexes chosen at first */
        public Builder multiChoiceItems(String[] items, int... checkedIndexes) {
            mItems = items;
            // The varargs array is kept as given, so multiChoiceItems(items) with no indexes
            // stores an empty array and checks nothing.
            mCheckedItems = checkedIndexes;
            mMultiChoice = true;
            return this;
        }

        /** the chosen item of a single-choice list, or null */
        public CharSequence getSelectedValue() {
            if (mListView == null) {
                return null;
            }
            // getCheckedItemPosition gives INVALID_POSITION (-1) when nothing is checked, which
            // the range test turns into null.
            int position = mListView.getCheckedItemPosition();
            return position >= 0 && position < mItems.length ? mItems[position] : null;
        }

        /** the chosen items of a multi-choice list, or null when none is chosen */
        public CharSequence[] getSelectedValues() {
            if (mListView == null) {
                return null;
            }
            SparseBooleanArray checked = mListView.getCheckedItemPositions();
            List<CharSequence> values = new ArrayList<CharSequence>();
            for (int i = 0; i < mItems.length; i++) {
                // checked is null when the list has no choice mode; then nothing is added.
                if (checked != null && checked.get(i)) {
                    values.add(mItems[i]);
                }
            }
            // An empty selection gives null rather than an empty array, so callers test for null
            // only.
            return values.isEmpty() ? null : values.toArray(new CharSequence[values.size()]);
        }

        @Override
        public Builder title(String title) {
            super.title(title);
            return this;
        }

        @Override
        public Builder contentView(int layoutId) {
            super.contentView(layoutId);
            return this;
        }

        @Override
        public Builder line(boolean titleLine, boolean actionLine) {
            super.line(titleLine, actionLine);
            return this;
        }

        @Override
        public Builder cancel(boolean cancelable, boolean canceledOnTouchOutside) {
            super.cancel(cancelable, canceledOnTouchOutside);
            return this;
        }

        @Override
        public Builder positiveAction(String text) {
            super.positiveAction(text);
            return this;
        }

        @Override
        public Builder negativeAction(String text) {
            super.negativeAction(text);
            return this;
        }

        @Override
        public Builder positiveColor(int colorRes) {
            super.positiveColor(colorRes);
            return this;
        }

        @Override
        protected Dialog onCreate(Context context, int styleId) {
            return new SimpleDialog(context, styleId);
        }

        @Override
        protected View onCreateContentView(Dialog dialog) {
            Context context = dialog.getContext();
            // Items win over a message: if both were set, only the list is shown.
            if (mItems != null) {
                mListView = new ListView(context);
                // Choice mode and row layout go together: the multiple-choice rows show check
                // boxes, the single-choice rows radio buttons, and the checked state they draw
                // comes from the choice mode.
                mListView.setChoiceMode(mMultiChoice ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_SINGLE);
                mListView.setAdapter(new ArrayAdapter<String>(context, mMultiChoice
                        ? android.R.layout.simple_list_item_multiple_choice
                        : android.R.layout.simple_list_item_single_choice, mItems));
                if (mCheckedItems != null) {
                    for (int index : mCheckedItems) {
                        if (index >= 0 && index < mItems.length) {
                            mListView.setItemChecked(index, true);
                        }
                    }
                }
                return mListView;
            }
            // Cleared so the selection getters return null when this build made no list.
            mListView = null;
            if (mMessage != null) {
                TextView tv = new TextView(context);
                // 20dp turned into pixels for this screen, e.g. 60px on a display with density 3.
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
                tv.setPadding(pad, pad, pad, pad);
                tv.setTextColor(context.getResources().getColor(R.color.cor3));
                // getDimension already returns pixels, so the size is set as COMPLEX_UNIT_PX to
                // avoid scaling it a second time.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.siz3));
                tv.setText(mMessage);
                return tv;
            }
            // With neither items nor a message, the body comes from the parent builder, such as a
            // layout given to contentView.
            return super.onCreateContentView(dialog);
        }
    }
}
