package com.evrerel.qidian.common.view.dialog;

import android.content.Context;
import android.os.Bundle;

/**
 * Shows a dialog made by a Builder as a fragment (it survives the screen's pause/resume); the
 * dialog's buttons call the builder's onPositiveActionClicked / onNegativeActionClicked.
 */
public class DialogFragment extends android.support.v4.app.DialogFragment {

    public interface Builder {
        Dialog build(Context context);

        void onPositiveActionClicked(DialogFragment fragment);

        void onNegativeActionClicked(DialogFragment fragment);
    }

    private Builder mBuilder;

    public static DialogFragment newInstance(Builder builder) {
        DialogFragment fragment = new DialogFragment();
        fragment.mBuilder = builder;
        return fragment;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mBuilder == null) {
            // recreated by the system without its builder: nothing to show
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        Dialog dialog = mBuilder.build(getActivity());
        setCancelable(dialog.isBuilderCancelable());
        dialog.setActionListeners(new Runnable() {
            @Override
            public void run() {
                mBuilder.onPositiveActionClicked(DialogFragment.this);
            }
        }, new Runnable() {
            @Override
            public void run() {
                mBuilder.onNegativeActionClicked(DialogFragment.this);
            }
        });
        return dialog;
    }
}
