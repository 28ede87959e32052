/*
 * Builds every dialog on a few shared helpers: newDialog inflates a layout into a Dialog with the
 * app dialog style, setText hides any text view whose text is empty, and bindButton wires a
 * button. All the confirm and message variants go through confirmDialog, where a null negative
 * text gives a one-button dialog. All the list variants go through listDialog, whose
 * dismissOnClick flag decides whether a tap closes the dialog before the caller's listener runs.
 * getInputDialog and getExListDialog reuse the same helpers but add their own view handling, and
 * the update dialog is handed wholly to DownloadProgressDialog.
 */
package com.evrerel.qidian.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.view.dialog.DownloadProgressDialog;
import com.evrerel.qidian.main.bean.Corporation;

import java.util.List;

/**
 * Builds the app's dialogs. Each method returns the dialog unshown (callers call show()), except
 * getExListDialog, which shows its own. A button or list item closes the dialog and then calls the
 * caller's listener, if any.
 */
public class DialogFactory {

    /**
     * With a null parent the inflater does not turn the layout's root layout_ attributes into
     * layout params, so the dialog style and its window decide the size.
     */
    private static Dialog newDialog(Context context, int layoutId) {
        Dialog dialog = new Dialog(context, R.style.AppThemeDialog);
        dialog.setContentView(LayoutInflater.from(context).inflate(layoutId, null));
        return dialog;
    }

    /**
     * Null or "" hides the view so its space collapses; for example, a confirm dialog with a null
     * title shows only the message.
     */
    private static void setText(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    /** the button closes the dialog, then calls the listener (if any) */
    private static void bindButton(final Dialog dialog, Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes before the listener, so the dialog is already closed when the
                // listener is null or throws.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    // ---------------------------------------------------------------- loading

    public static Dialog getLoadingDialog(Context context, String msg) {
        // Defaults: back may cancel it, and no cancel listener is set.
        return getLoadingDialog(context, msg, true, null);
    }

    public static Dialog getLoadingDialog(Context context, String msg, boolean cancelable,
                                          DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = newDialog(context, R.layout.dialog_loading);
        setText((TextView) dialog.findViewById(R.id.dialog_loading_msg), msg);
        // Back may cancel only when cancelable is true, but a touch outside never cancels,
        // whatever cancelable says.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        // With no listener, back still cancels when allowed, but nobody is told.
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        return dialog;
    }

    /** the frames of the loading animation shown by the web screens */
    public static AnimationDrawable getAnimaDrawable() {
        AnimationDrawable animation = new AnimationDrawable();
        // Four 48x48 oval frames at 150 ms each make a 600 ms cycle, going light and back to dark,
        // repeated without end because of setOneShot(false).
        int[] colors = {0xFF1E88E5, 0xFF64B5F6, 0xFFBBDEFB, 0xFF64B5F6};
        for (int color : colors) {
            GradientDrawable frame = new GradientDrawable();
            frame.setShape(GradientDrawable.OVAL);
            frame.setColor(color);
            frame.setSize(48, 48);
            animation.addFrame(frame, 150);
        }
        animation.setOneShot(false);
        return animation;
    }

    // ---------------------------------------------------------------- confirm

    private static Dialog confirmDialog(Activity activity, String title, String msg, String negText, String posText,
                                        View.OnClickListener onNeg, View.OnClickListener onPos) {
        Dialog dialog = newDialog(activity, R.layout.dialog_confirm);
        setText((TextView) dialog.findViewById(R.id.dialog_title), title);
        setText((TextView) dialog.findViewById(R.id.dialog_message), msg);
        Button neg = (Button) dialog.findViewById(R.id.dialog_negative);
        // A null negText is the one-button mode: the negative button and the divider beside it are
        // both hidden. An empty but non-null negText still shows an empty button.
        if (negText == null) {
            neg.setVisibility(View.GONE);
            dialog.findViewById(R.id.dialog_button_divider).setVisibility(View.GONE);
        } else {
            bindButton(dialog, neg, negText, onNeg);
        }
        // posText is not checked, so a null gives a button with no text rather than hiding it.
        bindButton(dialog, (Button) dialog.findViewById(R.id.dialog_positive), posText, onPos);
        return dialog;
    }

    public static Dialog getConfirmDialog(Activity activity, String msg, String negText, String posText,
                                          View.OnClickListener onNeg, View.OnClickListener onPos) {
        // The null title goes through setText and hides the title view.
        return confirmDialog(activity, null, msg, negText, posText, onNeg, onPos);
    }

    /** the same with string resources; titleRes 0 = no title */
    public static Dialog getConfirmDialog(Activity activity, int titleRes, int msgRes, int negRes, int posRes,
                                          View.OnClickListener onNeg, View.OnClickListener onPos) {
        // Only titleRes has the 0 shortcut; msgRes, negRes and posRes are always looked up, so
        // this form always shows two buttons, and an id of 0 there makes getString throw.
        return confirmDialog(activity, titleRes == 0 ? null : activity.getString(titleRes), activity.getString(msgRes),
                activity.getString(negRes), activity.getString(posRes), onNeg, onPos);
    }

    public static Dialog getConfirmDialogCustomed(Activity activity, String title, String msg, String negText,
                                                  String posText, View.OnClickListener onNeg,
                                                  View.OnClickListener onPos) {
        return confirmDialog(activity, title, msg, negText, posText, onNeg, onPos);
    }

    /** one button only; back does not close it */
    public static Dialog getSingleConfirmDialog(Activity activity, String title, String msg, String btnText,
                                                View.OnClickListener onClick) {
        // A null negText takes the one-button branch. setCancelable(false) also stops an outside
        // touch from cancelling, so only the button closes the dialog.
        Dialog dialog = confirmDialog(activity, title, msg, null, btnText, null, onClick);
        dialog.setCancelable(false);
        return dialog;
    }

    /** a message with one button */
    public static Dialog getBasicMessageDialog(Activity activity, String title, String msg, String btnText,
                                               View.OnClickListener onClick) {
        // Unlike getSingleConfirmDialog it stays cancelable, so back closes it without calling
        // onClick.
        return confirmDialog(activity, title, msg, null, btnText, null, onClick);
    }

    /** the customer manager's number, with a button that opens the dialer on it */
    public static Dialog getcustomermanager(final Activity activity, final String phone) {
        // The phone string is the message, so an empty phone also hides the message line. The
        // cancel button has no listener and only closes the dialog.
        return confirmDialog(activity, activity.getString(R.string.customer_manager), phone,
                activity.getString(R.string.cancel), activity.getString(R.string.call), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With an empty number the tap only closes the dialog.
                        if (!TextUtils.isEmpty(phone)) {
                            try {
                                // ACTION_DIAL only puts the number into the dialer and the user
                                // places the call; on a device with no dialer the error is logged
                                // instead of crashing.
                                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                            } catch (ActivityNotFoundException e) {
                                MyLogger.getLogger().e("no dialer", e);
                            }
                        }
                    }
                });
    }

    // ---------------------------------------------------------------- input

    /**
     * A text field pre-filled with defaultText; the positive button hands the entered text on as
     * the tag of the clicked view.
     */
    public static Dialog getInputDialog(Activity activity, String title, String hint, String defaultText,
                                        String negText, String posText, View.OnClickListener onNeg,
                                        final View.OnClickListener onPos) {
        final Dialog dialog = newDialog(activity, R.layout.dialog_input);
        setText((TextView) dialog.findViewById(R.id.dialog_title), title);
        final EditText input = (EditText) dialog.findViewById(R.id.dialog_input);
        input.setHint(hint);
        // A null defaultText leaves the field empty. Otherwise the cursor goes to the end so that
        // typing adds to the text.
        if (defaultText != null) {
            input.setText(defaultText);
            input.setSelection(input.getText().length());
        }
        // Unlike confirmDialog, negText is not checked here, so the negative button is always
        // shown.
        bindButton(dialog, (Button) dialog.findViewById(R.id.dialog_negative), negText, onNeg);
        Button pos = (Button) dialog.findViewById(R.id.dialog_positive);
        pos.setText(posText);
        // Wired by hand instead of through bindButton so that the trimmed text can be stored as
        // the clicked view's tag before the listener runs. For example, "  abc " reaches onPos as
        // "abc", and spaces only as "".
        pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(input.getText().toString().trim());
                dialog.dismiss();
                if (onPos != null) {
                    onPos.onClick(v);
                }
            }
        });
        return dialog;
    }

    // ---------------------------------------------------------------- lists

    public static Dialog getListDialog(Activity activity, String[] items, AdapterView.OnItemClickListener listener) {
        // The null title hides the title view, and a tap on an item closes the dialog.
        return getListDialog(activity, null, items, listener);
    }

    public static Dialog getListDialog(Activity activity, String title, String[] items,
                                       AdapterView.OnItemClickListener listener) {
        return listDialog(activity, title, items, listener, true);
    }

    /** keepOpen: a tap on an item does not close the dialog; the listener closes it itself */
    public static Dialog getListDialog(Activity activity, String title, String[] items,
                                       AdapterView.OnItemClickListener listener, boolean keepOpen) {
        // The flag is inverted because listDialog takes the opposite sense: keepOpen true becomes
        // dismissOnClick false.
        return listDialog(activity, title, items, listener, !keepOpen);
    }

    private static Dialog listDialog(Context context, String title, String[] items,
                                     final AdapterView.OnItemClickListener listener, final boolean dismissOnClick) {
        final Dialog dialog = newDialog(context, R.layout.dialog_list);
        setText((TextView) dialog.findViewById(R.id.dialog_title), title);
        ListView list = (ListView) dialog.findViewById(R.id.dialog_list);
        // Rows come from dialog_list_item, with each string put in its dialog_list_item_text view
        // in array order, so the listener's position is the index into items.
        list.setAdapter(new ArrayAdapter<String>(context, R.layout.dialog_list_item, R.id.dialog_list_item_text, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When dismissOnClick is set, the dialog is closed before the caller's listener
                // runs; otherwise the listener must close it.
                if (dismissOnClick) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
        return dialog;
    }

    /**
     * Shows the numbers to call with a choice between a normal call (leftBtn, checked at first)
     * and a network call; the listener reads leftBtn.isChecked() to know which was chosen.
     */
    public static void getExListDialog(Context context, String title, String[] items,
                                       AdapterView.OnItemClickListener listener, RadioButton leftBtn) {
        // Built with dismissOnClick, so tapping a number closes the dialog and then the listener
        // reads leftBtn.
        Dialog dialog = listDialog(context, title, items, listener, true);
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.dialog_call_type);
        // Only this method makes the call-type group visible; the other list dialogs do not touch
        // its visibility.
        group.setVisibility(View.VISIBLE);
        // The caller's button is given a fixed id so that check() below can select it, which
        // replaces any id the caller set. The button must not already have a parent, or addView
        // throws.
        leftBtn.setId(R.id.dialog_call_normal);
        leftBtn.setText(R.string.call_normal);
        // Index 0 puts the button first in the group. Width 0 with weight 1 makes it share the row
        // with the group's other weighted children.
        group.addView(leftBtn, 0, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
        group.check(R.id.dialog_call_normal);
        // The dialog is shown here and not returned, so the caller holds no handle to dismiss it.
        dialog.show();
    }

    /** the user's corporations by name; cancelable: whether back/outside may close it without a choice */
    public static Dialog getCorpListDialog(Activity activity, List<Corporation> corporations,
                                           AdapterView.OnItemClickListener listener, boolean cancelable) {
        // A null list gives an empty array, so the dialog opens with no rows instead of failing.
        // Positions match indexes in corporations.
        String[] names = new String[corporations == null ? 0 : corporations.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = corporations.get(i).getCorp_name();
        }
        Dialog dialog = listDialog(activity, activity.getString(R.string.select_corporation), names, listener, true);
        // Back and outside touch both follow cancelable. With false, the only way out is tapping
        // an item, and the tap closes the dialog.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    // ---------------------------------------------------------------- update

    /**
     * The new-version dialog: the update notes, then on the positive button a progress bar that
     * the download drives (updateProgress, complementUpdate). The negative button closes it.
     */
    public static DownloadProgressDialog getNewUpdateConfirmDialog(Activity activity, String title, String[] updateLogs,
                                                                   String negText, String posText,
                                                                   View.OnClickListener onNeg,
                                                                   View.OnClickListener onPos) {
        // Only passes the arguments on; dismissal and progress are handled inside
        // DownloadProgressDialog.
        return new DownloadProgressDialog(activity, title, updateLogs, negText, posText, onNeg, onPos);
    }
}
