// Stand-in for android.support.v4.content.ContextCompat (Android support library v4): hands on to the framework.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static Drawable getDrawable(Context context, int id) {
        // Calls the API 21 framework method on every version; the library falls back to Resources
        // on older ones.
        return context.getDrawable(id);
    }
}
