/*
 * Inflates one shared layout and keeps references to its parts. Builder.build fills them in a
 * fixed order: create through onCreate, set title and lines, add the content from
 * onCreateContentView, set buttons and colour, apply the cancel settings, then call onBuildDone. A
 * Builder subclass changes the dialog type or content by overriding those three hooks. Button
 * clicks are wired later by DialogFragment through setActionListeners, which forwards them to the
 * builder's action methods.
 */
package com.evrerel.qidian.common.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrerel.qidian.R;

/**
 * A dialog with a title, a content area, optional lines under the title and above the buttons,
 * and a negative and a positive button. Made by a Builder and shown through DialogFragment.
 */
public class Dialog extends android.app.Dialog {

    private final TextView titleView;
    private final View titleLine;
    private final FrameLayout contentFrame;
    private final View actionLine;
    private final Button positiveButton;
    private final Button negativeButton;
    /**
     * Read back by DialogFragment, which applies it to itself with setCancelable.
     */
    private boolean builderCancelable = true;

    public Dialog(Context context, int style) {
        super(context, style);
        // The layout must hold every id looked up below, because the Builder writes to these views
        // directly.
        setContentView(LayoutInflater.from(context).inflate(R.layout.view_dialog, null));
        titleView = (TextView) findViewById(R.id.dialog_title);
        titleLine = findViewById(R.id.dialog_title_line);
        contentFrame = (FrameLayout) findViewById(R.id.dialog_content);
        actionLine = findViewById(R.id.dialog_action_line);
        positiveButton = (Button) findViewById(R.id.dialog_positive);
        negativeButton = (Button) findViewById(R.id.dialog_negative);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // A null or empty title hides the title view.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    protected void setContent(View view) {
        // Replaces any earlier content, and null leaves the area empty.
        contentFrame.removeAllViews();
        if (view != null) {
            contentFrame.addView(view);
        }
    }

    boolean isBuilderCancelable() {
        return builderCancelable;
    }

    /** the buttons' actions, given by the fragment that shows the dialog */
    void setActionListeners(final Runnable positive, final Runnable negative) {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both Runnables are required, since they run unchecked on every click.
                positive.run();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negative.run();
            }
        });
    }

    public static class Builder implements DialogFragment.Builder {

        protected int mStyleId;
        protected String mTitle;
        protected int mContentViewId;
        protected String mPositiveText;
        protected String mNegativeText;
        /**
         * 0 keeps the layout's colour; any other value is used as a colour resource id.
         */
        protected int mPositiveColor;
        /**
         * Defaults: no title line, an action line, and cancelable by back and by an outside touch.
         */
        protected boolean mTitleLine = false;
        protected boolean mActionLine = true;
        protected boolean mCancelable = true;
        protected boolean mCanceledOnTouchOutside = true;

        public Builder(int styleId) {
            mStyleId = styleId;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder contentView(int layoutId) {
            mContentViewId = layoutId;
            return this;
        }

        /** show a line under the title / above the buttons */
        public Builder line(boolean titleLine, boolean actionLine) {
            mTitleLine = titleLine;
            mActionLine = actionLine;
            return this;
        }

        /** whether back / a touch outside closes the dialog */
        public Builder cancel(boolean cancelable, boolean canceledOnTouchOutside) {
            mCancelable = cancelable;
            mCanceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder positiveAction(String text) {
            mPositiveText = text;
            return this;
        }

        public Builder negativeAction(String text) {
            mNegativeText = text;
            return this;
        }

        /** colour resource of the positive button's text */
        public Builder positiveColor(int colorRes) {
            mPositiveColor = colorRes;
            return this;
        }

        /**
         * Hook for a Dialog subclass. Whatever it returns must use the same layout ids, since
         * build reads its fields.
         */
        protected Dialog onCreate(Context context, int styleId) {
            return new Dialog(context, styleId);
        }

        /** content of the dialog (the layout given by contentView by default) */
        protected View onCreateContentView(Dialog dialog) {
            if (mContentViewId == 0) {
                // With no layout id given, the dialog has no content view.
                return null;
            }
            return LayoutInflater.from(dialog.getContext()).inflate(mContentViewId, null);
        }

        /** called once the dialog is built, to fill its content */
        protected void onBuildDone(Dialog dialog) {
        }

        @Override
        public Dialog build(Context context) {
            Dialog dialog = onCreate(context, mStyleId);
            dialog.setTitle(mTitle);
            // The title line shows only with a non-empty title, whatever line() asked for.
            dialog.titleLine.setVisibility(mTitleLine && !TextUtils.isEmpty(mTitle) ? View.VISIBLE : View.GONE);
            dialog.actionLine.setVisibility(mActionLine ? View.VISIBLE : View.GONE);
            dialog.setContent(onCreateContentView(dialog));
            setButton(dialog.positiveButton, mPositiveText);
            setButton(dialog.negativeButton, mNegativeText);
            // The divider between the buttons shows only when both buttons have text.
            dialog.findViewById(R.id.dialog_button_divider).setVisibility(
                    TextUtils.isEmpty(mPositiveText) || TextUtils.isEmpty(mNegativeText) ? View.GONE : View.VISIBLE);
            if (mPositiveColor != 0) {
                dialog.positiveButton.setTextColor(context.getResources().getColor(mPositiveColor));
            }
            // Stored as well as applied, because DialogFragment reads it back through
            // isBuilderCancelable.
            dialog.builderCancelable = mCancelable;
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            // Runs last, when every view is in place, so a subclass can fill the content it
            // inflated.
            onBuildDone(dialog);
            return dialog;
        }

        private static void setButton(Button button, String text) {
            if (TextUtils.isEmpty(text)) {
                // An empty label hides the button entirely rather than showing a blank one.
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
                button.setText(text);
            }
        }

        @Override
        public void onPositiveActionClicked(DialogFragment fragment) {
            // Both default actions only close the dialog; a subclass overrides them to do more.
            fragment.dismiss();
        }

        @Override
        public void onNegativeActionClicked(DialogFragment fragment) {
            fragment.dismiss();
        }
    }
}
