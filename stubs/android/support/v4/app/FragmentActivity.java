// Stand-in for android.support.v4.app.FragmentActivity (Android support library v4): an
// android.app.Activity whose support fragment manager wraps the framework one.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    FragmentManager supportManager;

    public FragmentManager getSupportFragmentManager() {
        // One wrapper per activity: Glide keys its pending fragments by this object.
        if (supportManager == null) {
            supportManager = new FragmentManager(getFragmentManager());
        }
        return supportManager;
    }

    @Override public void onAttachFragment(android.app.Fragment fragment) {
        super.onAttachFragment(fragment);
        Fragment owner = Fragment.of(fragment);
        if (owner != null) {
            onAttachFragment(owner);
        }
    }

    /** Called when a support fragment attaches to this activity. */
    public void onAttachFragment(Fragment fragment) {
    }
}
