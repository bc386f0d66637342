package io.lanvivan.base;

import android.support.v4.app.Fragment;

/**
 * Default single-fragment host. The pane is the fragment whose class name the intent carries under
 * "Fragment", as Launcher writes it.
 */
public class RootActivity extends SingleFragmentActivity {

    @Override
    protected void onReadAttribute() {
    }

    @Override
    protected Fragment onCreatePane() {
        String name = getIntent().getStringExtra(Fragment.class.getSimpleName());
        return Fragment.instantiate(this, name);
    }

    @Override
    protected void onPostSetContentView() {
    }
}
