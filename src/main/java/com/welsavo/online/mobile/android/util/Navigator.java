/*
 * Starts an activity of the given class with FLAG_ACTIVITY_CLEAR_TOP, so activities above an
 * existing instance of it are finished.
 */
package com.welsavo.online.mobile.android.util;

import android.content.Context;
import android.content.Intent;

public class Navigator {

    public static void startActivityClearTop(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
