package com.zego.videoconference.utils;

import android.app.UiModeManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class Utils {

    public static boolean isRunningOnTv(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Returns text + suffix, with only text shortened by an ellipsis so the whole fits in one line
     * of the view. The suffix is always kept whole. Before the view is laid out (width 0) nothing
     * is shortened.
     */
    public static String specificEllipsis(TextView textView, String text, String suffix) {
        String safeText = text == null ? "" : text;
        String safeSuffix = suffix == null ? "" : suffix;
        int available = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (available <= 0) {
            return safeText + safeSuffix;
        }
        TextPaint paint = textView.getPaint();
        float textWidth = available - paint.measureText(safeSuffix);
        if (textWidth <= 0) {
            return safeSuffix;
        }
        return TextUtils.ellipsize(safeText, paint, textWidth, TextUtils.TruncateAt.END) + safeSuffix;
    }

    /**
     * Formats a number of seconds as hours, minutes and seconds, two digits each, into a format
     * with three %s, e.g. ("%s:%s:%s", 3725) gives "01:02:05".
     */
    public static String formatTime(String format, int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        return String.format(format, twoDigits(hours), twoDigits(minutes), twoDigits(secs));
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * Groups the conference id in threes, e.g. "123456789" gives "123-456-789".
     */
    public static String getConferenceIdWithHyphen(String conferenceId) {
        if (conferenceId == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < conferenceId.length(); i++) {
            if (i > 0 && i % 3 == 0) {
                builder.append('-');
            }
            builder.append(conferenceId.charAt(i));
        }
        return builder.toString();
    }

    public static void copyTextToClipboard(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * Opens the system picker for one image; the result comes back to the fragment's
     * onActivityResult with the request code.
     */
    public static void startChoosePicture(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent, requestCode);
    }
}
