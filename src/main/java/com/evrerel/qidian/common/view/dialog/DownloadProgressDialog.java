/*
 * Built in one constructor call from a title, the update notes and two labelled button actions.
 * Back and outside touches do not close it. The positive button switches the dialog to a progress
 * bar before running the caller's listener. From then on the dialog changes only through
 * updateProgress and complementUpdate.
 */
package com.evrerel.qidian.common.view.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.utils.MyLogger;

import java.io.File;

/**
 * The new-version dialog: shows the update notes with a negative and a positive button. The
 * positive button turns it into a progress view for the download (updateProgress), and
 * complementUpdate hands the downloaded package to the installer.
 */
public class DownloadProgressDialog extends android.app.Dialog {

    private final Activity activity;
    private final View buttons;
    private final View progressLayout;
    private final ProgressBar progressBar;
    private final TextView progressText;

    public DownloadProgressDialog(Activity activity, String title, String[] updateLogs, String negText,
                                  String posText, final View.OnClickListener onNeg,
                                  final View.OnClickListener onPos) {
        super(activity, R.style.AppThemeDialog);
        this.activity = activity;
        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_update, null));
        setCancelable(false);

        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        // Joins the notes one per line, each trimmed; a null array gives an empty message.
        StringBuilder notes = new StringBuilder();
        if (updateLogs != null) {
            for (int i = 0; i < updateLogs.length; i++) {
                if (i > 0) {
                    notes.append('\n');
                }
                notes.append(updateLogs[i].trim());
            }
        }
        ((TextView) findViewById(R.id.dialog_message)).setText(notes.toString());

        buttons = findViewById(R.id.dialog_buttons);
        progressLayout = findViewById(R.id.dialog_progress_layout);
        progressBar = (ProgressBar) findViewById(R.id.dialog_progress);
        progressText = (TextView) findViewById(R.id.dialog_progress_text);

        Button neg = (Button) findViewById(R.id.dialog_negative);
        neg.setText(negText);
        neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the caller's listener runs.
                dismiss();
                if (onNeg != null) {
                    onNeg.onClick(v);
                }
            }
        });
        Button pos = (Button) findViewById(R.id.dialog_positive);
        pos.setText(posText);
        pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons stay hidden from here on, so the dialog offers no way out during the
                // download.
                buttons.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                // Shows 0% before the caller's listener runs.
                updateProgress(0);
                if (onPos != null) {
                    onPos.onClick(v);
                }
            }
        });
    }

    /** percent 0..100 of the download */
    public void updateProgress(int percent) {
        progressBar.setProgress(percent);
        // The value is shown as given, with no range check; for example, 42 shows "42%".
        progressText.setText(percent + "%");
    }

    /** the package is downloaded: close and open the installer on it */
    public void complementUpdate(File apk) {
        updateProgress(100);
        dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file URI with the package-archive MIME type, so an installer is picked to open it.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Lets the installer start in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no app can open the package, the failure is only logged, and the dialog is
            // already closed by then.
            MyLogger.getLogger().e("no installer for " + apk, e);
        }
    }
}
