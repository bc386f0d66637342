/*
 * Hosts exactly one fragment in a fixed container layout, with subclasses reading their settings,
 * supplying the fragment and then finishing setup in that order; menu and back keys are offered to
 * the fragment first when it is a BaseFragment.
 */
package io.lanvivan.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import io.lanvivan.api.R;

public abstract class SingleFragmentActivity extends BaseActivity {
    protected static final String FRAGMENT_TAG = "single_pane";
    protected Fragment mFragment;

    public SingleFragmentActivity() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.onReadAttribute();
        this.setContentView(R.layout.activity_singlepane_empty);
        // After recreation the fragment manager already holds the fragment under this tag, so
        // looking it up first avoids adding a second copy and keeps its restored state.
        this.mFragment = this.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (this.mFragment == null) {
            this.mFragment = this.onCreatePane();
            // Arguments come from the launching Intent and are set only on first creation, before
            // the fragment is committed.
            this.mFragment.setArguments(intentToFragmentArguments(this.getIntent()));
            this.getSupportFragmentManager().beginTransaction().add(R.id.root_container, this.mFragment, FRAGMENT_TAG).commit();
        }

        this.onPostSetContentView();
    }

    protected abstract void onReadAttribute();

    protected abstract Fragment onCreatePane();

    protected abstract void onPostSetContentView();

    public Fragment getFragment() {
        return this.mFragment;
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Fragment fragment = this.getFragment();
            if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onMenuKeyPressed()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * A BaseFragment returning true consumes Back; otherwise the default handling runs, such as
     * finishing the activity.
     */
    public void onBackPressed() {
        if (this.getFragment() instanceof BaseFragment) {
            if (((BaseFragment) this.getFragment()).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();

    }
}
