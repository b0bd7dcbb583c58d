package com.priratra.chengziqipao;

import android.content.Context;
import android.content.SharedPreferences;

public final class LibraryPrefs {
    public final SharedPreferences prefs;

    /**
     * The context is read once, here. If AppContextHolder.context is still null, prefs stays null
     * and every later saveString does nothing.
     */
    public LibraryPrefs() {
        Context context = AppContextHolder.context;
        this.prefs = context != null ? context.getSharedPreferences("library_prefs", 0) : null;
    }

    public final void saveString(String key, String value) {
        SharedPreferences prefs = this.prefs;
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                SharedPreferences.Editor updated = editor.putString(key, value);
                if (updated != null) {
                    // apply() returns at once and writes in the background, so there is no success
                    // result to check.
                    updated.apply();
                }
            }
        }
    }
}
