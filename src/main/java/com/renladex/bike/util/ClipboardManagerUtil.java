/*
 * Copies text to the system clipboard through the application context. On API 11 and above it uses
 * android.content.ClipboardManager with a plain-text ClipData that has a null label, and below
 * that it uses the older android.text.ClipboardManager.setText.
 */
package com.renladex.bike.util;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;

import com.renladex.bike.MainApplication;

public class ClipboardManagerUtil {

    public static void saveTextToClipboard(CharSequence charSequence) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager manager = (android.content.ClipboardManager)
                    MainApplication.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(null, charSequence);
            manager.setPrimaryClip(clipData);
        } else {
            android.text.ClipboardManager manager = (android.text.ClipboardManager)
                    MainApplication.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            manager.setText(charSequence);
        }
    }

}
