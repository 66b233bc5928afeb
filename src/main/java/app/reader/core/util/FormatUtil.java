/*
 * Formats a millisecond time with a pattern in the default locale, and tidies chapter titles.
 */
package app.reader.core.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtil {

    public static String formatDate(long millis, String pattern) {
        // A new formatter is built on every call, so no formatter is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * A chapter title for the catalogue: trimmed, runs of whitespace made one space.
     */
    public static String formatText(String title, Context context) {
        // Throws on a null title. "  Part   2 " becomes "Part 2"; a full-width space is not
        // matched by \s here, so it stays.
        return title.trim().replaceAll("\\s+", " ");
    }
}
