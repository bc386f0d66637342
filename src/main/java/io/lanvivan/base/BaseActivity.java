package io.lanvivan.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base for every activity that hosts a BaseFragment.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Starts the specified fragment in its own host activity.
     *
     * @param fragmentClass The class of the fragment to start.
     * @param intent        Extras for the fragment, or null.
     */
    public <T extends Fragment> void startFragment(Class<T> fragmentClass, Intent intent) {
        Launcher.start(this, fragmentClass, intent);
    }

    /**
     * Copies the intent's extras into a Bundle, with its data under "_uri". A null intent gives an
     * empty Bundle.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }

        final Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable("_uri", data);
        }

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(extras);
        }

        return arguments;
    }
}
