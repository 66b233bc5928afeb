// Stand-in for android.support.v7.app.AppCompatActivity (Android support library appcompat-v7).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Adds nothing to FragmentActivity here; the library's AppCompatDelegate and getSupportActionBar
 * are absent.
 */
public class AppCompatActivity extends FragmentActivity {
}
