/*
 * Starts single-fragment screens by building an Intent that targets a host activity (RootActivity
 * unless one is given) and carries the fragment's class name as an extra, then launching it from a
 * Context, an Activity or a BaseFragment, with the for-result variants passing the request code
 * through.
 */
package io.lanvivan.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import io.lanvivan.api.Logger;

public class Launcher {

	public static <T extends Fragment> void start( Context context,  Class<T> fragment, Intent extras ) {
		start( context, null, fragment, extras );
	}


	public static <T extends Fragment> void start( Context context, Class activityClass, Class<T> fragment, Intent extras ) {
		Logger.d( "Launched Fragment of " + fragment.getSimpleName() );
		context.startActivity( getSingleFragmentIntent( context, activityClass, fragment, extras ) );
	}


	public static <T extends Fragment> void start( Context context, Class<T> fragment ) {
		start( context, fragment, null );
	}


	public static <T extends Fragment> void startForResult( Activity activity, Class<T> fragment, Intent extras, int requestCode ) {
		Logger.d( "Launched for Result Fragment of " + fragment.getSimpleName() + "\nCalled From Activity" );
		activity.startActivityForResult( getSingleFragmentIntent( activity, null, fragment, extras ), requestCode );
	}


	public static <T extends Fragment> void startForResult( BaseFragment fragment, Class<T> clazz, Intent extras, int requestCode ) {
		Logger.d( "Launched for Result Fragment of " + clazz.getSimpleName() + "\nCalled From Fragment" );
		// Launching through the fragment rather than its activity routes the result back to this
		// fragment; getActivityContext is used as the Context, so the fragment must already be
		// attached.
		fragment.startActivityForResult( getSingleFragmentIntent( fragment.getActivityContext(), null, clazz, extras ), requestCode );
	}

    public static <T extends Fragment> Intent getSingleFragmentIntent( Context context, Class activityClass, final Class<T> clazz, Intent extras )
    {
        if (null == activityClass)
        {
            activityClass = RootActivity.class;
        }
        // A caller-supplied Intent is retargeted in place rather than copied, so its existing
        // extras travel along and the caller's object is changed.
        if (null == extras)
        {
            extras = new Intent(context, activityClass);
        }
        else
        {
            extras.setClass(context,activityClass);
        }
        // The extra key is the literal "Fragment" (Fragment's simple name) and the value is the
        // fully qualified class name.
        extras.putExtra(Fragment.class.getSimpleName(), clazz.getName());

        return extras;
    }
}
