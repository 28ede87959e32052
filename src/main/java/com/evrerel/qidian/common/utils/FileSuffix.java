/*
 * Maps file names to file kinds using lists of name endings kept as string-array resources.
 * checkEndsWithInStringArray tests a name against one list, ignoring case, and both OpenFileIntent
 * and canPreview call it once per list. OpenFileIntent turns the first list that matches into a
 * MIME type for a view intent, while canPreview accepts only the document lists.
 * getDrawableBySuffix does not use the resources and works on an upper-case ending string.
 */
package com.evrerel.qidian.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.evrerel.qidian.R;

import java.io.File;
import java.util.Locale;

/**
 * File kinds by name ending: which app opens a file, which files the server can preview, and the
 * icon of each kind.
 */
public class FileSuffix {

    /**
     * Opens the file in an app that shows its kind; a toast when there is none.
     */
    public static void OpenFileIntent(File file, Context context) {
        String name = file.getName();
        String type = "*/*";
        // The lists are tried in this order and the first match wins, so an ending that appears in
        // two lists gets the type of the earlier one.
        if (checkEndsWithInStringArray(name, context.getResources().getStringArray(R.array.fileEndingImage))) {
            type = "image/*";
        } else if (checkEndsWithInStringArray(name, context.getResources().getStringArray(R.array.fileEndingAudio))) {
            type = "audio/*";
        } else if (checkEndsWithInStringArray(name, context.getResources().getStringArray(R.array.fileEndingVideo))) {
            type = "video/*";
        } else if (checkEndsWithInStringArray(name, context.getResources().getStringArray(R.array.fileEndingPackage))) {
            // One package list covers both cases: a name ending in .apk in any case, e.g.
            // "App.APK", gets the installer type, and every other package ending is sent as zip.
            type = name.toLowerCase(Locale.US).endsWith(".apk") ? "application/vnd.android.package-archive" : "application/zip";
        } else if (checkEndsWithInStringArray(name, context.getResources().getStringArray(R.array.fileEndingText))) {
            type = "text/plain";
        } else if (checkEndsWithInStringArray(name, context.getResources().getStringArray(R.array.fileEndingWebText))) {
            type = "text/html";
        } else if (checkEndsWithInStringArray(name, context.getResources().getStringArray(R.array.fileEndingWord))) {
            type = "application/msword";
        } else if (checkEndsWithInStringArray(name, context.getResources().getStringArray(R.array.fileEndingExcel))) {
            type = "application/vnd.ms-excel";
        } else if (checkEndsWithInStringArray(name, context.getResources().getStringArray(R.array.fileEndingPPT))) {
            type = "application/vnd.ms-powerpoint";
        } else if (checkEndsWithInStringArray(name, context.getResources().getStringArray(R.array.fileEndingPdf))) {
            type = "application/pdf";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start an activity from a context that is not an Activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.open_file_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True for the documents the server previews (word, excel, powerpoint, pdf, text).
     */
    public static boolean canPreview(String fileName, Context context) {
        // Stops at the first list that matches. Endings found only in the image, audio, video,
        // package or web-text lists can be opened but are not previewed.
        return checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingWord))
                || checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingExcel))
                || checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingPPT))
                || checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingPdf))
                || checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingText));
    }

    /**
     * True when the name ends with one of the endings (case ignored).
     */
    public static boolean checkEndsWithInStringArray(String fileName, String[] fileEndings) {
        // Both sides are lower-cased with Locale.US so the result does not depend on the device
        // language, such as the Turkish dotted I. fileName must not be null.
        String name = fileName.toLowerCase(Locale.US);
        for (String ending : fileEndings) {
            if (name.endsWith(ending.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The icon of a file kind, by its upper-case ending without the dot (e.g. "DOCX").
     */
    public static int getDrawableBySuffix(String suffix) {
        // Matching is exact and case-sensitive, so "docx" or ".DOCX" falls through to the generic
        // icon. A null suffix is also handled, because equals is called on the constants.
        if ("DOC".equals(suffix) || "DOCX".equals(suffix)) {
            return R.drawable.file_type_word;
        } else if ("XLS".equals(suffix) || "XLSX".equals(suffix)) {
            return R.drawable.file_type_excel;
        } else if ("PPT".equals(suffix) || "PPTX".equals(suffix)) {
            return R.drawable.file_type_ppt;
        } else if ("PDF".equals(suffix)) {
            return R.drawable.file_type_pdf;
        } else if ("PNG".equals(suffix) || "JPG".equals(suffix) || "JPEG".equals(suffix) || "GIF".equals(suffix)
                || "BMP".equals(suffix) || "WEBP".equals(suffix)) {
            return R.drawable.file_type_image;
        } else if ("TXT".equals(suffix) || "LOG".equals(suffix)) {
            return R.drawable.file_type_text;
        } else if ("ZIP".equals(suffix) || "RAR".equals(suffix) || "7Z".equals(suffix) || "GZ".equals(suffix)) {
            return R.drawable.file_type_zip;
        }
        return R.drawable.file_type_other;
    }
}
