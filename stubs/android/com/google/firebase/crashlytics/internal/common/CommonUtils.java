// Stand-in for Crashlytics' com.google.firebase.crashlytics.internal.common.CommonUtils: only the
// keyboard helper the app uses, which hides the soft keyboard of the view's window.
package com.google.firebase.crashlytics.internal.common;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class CommonUtils {
    private CommonUtils() {
    }

    /** Hides the soft keyboard shown for view's window; context may be null (view's is used). */
    public static void hideKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }
        Context source = context != null ? context : view.getContext();
        InputMethodManager manager =
                (InputMethodManager) source.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
