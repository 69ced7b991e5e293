/*
 * Shared date patterns: one made only of digits and an underscore, suited to file names, and one
 * readable form whose month name follows the device locale.
 */
package com.welsavo.online.mobile.android.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public interface DateFormats {
    SimpleDateFormat fileTimestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
    SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy - HH:mm:ss", Locale.getDefault());
}
