// Stand-in for android.support.v4.app.Fragment (Android support library v4).
// It cannot extend android.app.Fragment (getActivity() and getChildFragmentManager() return other
// types), so it wraps a framework fragment, Host, which the framework manages and which forwards its
// lifecycle here.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    static final String OWNER_CLASS = "android.support.v4.app.Fragment.owner";

    Host host;
    FragmentManager childManager;

    public Fragment() {
        host = new Host();
        host.owner = this;
        // The class name lets a host recreated by the framework (state restore) rebuild its owner.
        Bundle args = new Bundle();
        args.putString(OWNER_CLASS, getClass().getName());
        host.setArguments(args);
    }

    /** The support fragment wrapping a framework fragment, or null for any other fragment. */
    static Fragment of(android.app.Fragment fragment) {
        return fragment instanceof Host ? ((Host) fragment).owner : null;
    }

    public final FragmentActivity getActivity() {
        return (FragmentActivity) host.getActivity();
    }

    public final FragmentManager getChildFragmentManager() {
        if (childManager == null) {
            childManager = new FragmentManager(host.getChildFragmentManager());
        }
        return childManager;
    }

    public final Fragment getParentFragment() {
        return of(host.getParentFragment());
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    public void onAttach(Context context) {
        Activity activity = host.getActivity();
        if (activity != null) {
            onAttach(activity);
        }
    }

    public void onAttach(Activity activity) {
    }

    public void onAttachFragment(Fragment childFragment) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onLowMemory() {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    /** The framework fragment that stands for a support fragment and forwards its lifecycle. */
    public static class Host extends android.app.Fragment {
        Fragment owner;

        public Host() {
        }

        @Override public void onAttach(Context context) {
            super.onAttach(context);
            if (owner == null) {
                // Recreated by the framework: rebuild the support fragment it stood for.
                try {
                    // A class that cannot be built surfaces here as a plain RuntimeException,
                    // where the library throws Fragment.InstantiationException.
                    owner = (Fragment) Class.forName(getArguments().getString(OWNER_CLASS)).newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                owner.host = this;
            }
            owner.onAttach(context);
        }

        @Override public void onAttachFragment(android.app.Fragment childFragment) {
            super.onAttachFragment(childFragment);
            Fragment child = of(childFragment);
            if (child != null) {
                owner.onAttachFragment(child);
            }
        }

        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return owner.onCreateView(inflater, container, savedInstanceState);
        }

        @Override public void onStart() {
            super.onStart();
            owner.onStart();
        }

        @Override public void onResume() {
            super.onResume();
            owner.onResume();
        }

        @Override public void onStop() {
            super.onStop();
            owner.onStop();
        }

        @Override public void onDestroy() {
            super.onDestroy();
            owner.onDestroy();
        }

        @Override public void onDetach() {
            super.onDetach();
            owner.onDetach();
        }

        @Override public void onLowMemory() {
            super.onLowMemory();
            owner.onLowMemory();
        }

        @Override public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            owner.onHiddenChanged(hidden);
        }
    }
}
