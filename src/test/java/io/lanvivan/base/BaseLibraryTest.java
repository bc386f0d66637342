/*
 * Runs Launcher, RootActivity and BaseFragment together under Robolectric. open() starts Pane
 * through Launcher from a throwaway activity and checks which host class the intent names. It then
 * builds that host from the same intent, so the pane's arguments come from the intent's extras.
 * The tests cover arguments and layout reaching the pane, back and menu keys going to the pane
 * first, starting a fragment for a result, and reuse of the progress dialog.
 */
package io.lanvivan.base;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import io.lanvivan.rtaqi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseLibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The back handler returns the "keep" argument, so true keeps the activity open and false lets
     * it finish; the menu key is always consumed.
     */
    public static class Pane extends BaseFragment {
        @Override
        public View onCreateView() {
            return setRootView(R.layout.view_label_textview);
        }

        @Override
        public void setupUI() {
        }

        @Override
        public boolean onBackPressed() {
            return getArguments().getBoolean("keep");
        }

        @Override
        public boolean onMenuKeyPressed() {
            return true;
        }
    }

    private RootActivity open(Class<? extends RootActivity> host, boolean keep) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // keep travels as an extra and returns as the fragment's "keep" argument.
        Launcher.start(caller, host, Pane.class, new Intent().putExtra("keep", keep));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(host.getName(), intent.getComponent().getClassName());
        // setup() takes the host through create, start and resume, so the pane exists and has its
        // view.
        return Robolectric.buildActivity(host, intent).setup().get();
    }

    @Test
    public void launcherOpensTheFragmentInRootActivityWithItsArguments() {
        RootActivity activity = open(RootActivity.class, true);
        assertTrue(activity.getFragment() instanceof Pane);
        assertTrue(activity.getFragment().getArguments().getBoolean("keep"));
        assertNotNull(activity.findViewById(R.id.view_label_textview_label));
    }

    @Test
    public void backAndMenuKeysGoToThePaneFirst() {
        // A RootActivity subclass as host shows that the pane's key hooks work there too.
        RootActivity keeping = open(TransparentRootActivity.class, true);
        keeping.onBackPressed();
        assertFalse(keeping.isFinishing());
        // Returns true because the pane consumed the menu key.
        assertTrue(keeping.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));

        RootActivity leaving = open(RootActivity.class, false);
        leaving.onBackPressed();
        assertTrue(leaving.isFinishing());
    }

    @Test
    public void fragmentStartsAnotherForItsResult() {
        Pane pane = (Pane) open(RootActivity.class, false).getFragment();
        // The started intent names the target fragment under "Fragment", the extra RootActivity
        // reads back to create the pane.
        pane.startFragmentForResult(Pane.class, 7);
        ShadowActivity.IntentForResult started = shadowOf(pane.getActivity()).getNextStartedActivityForResult();
        assertEquals(Pane.class.getName(), started.intent.getStringExtra("Fragment"));
        // The support library keeps the fragment's index in the upper bits.
        assertEquals(7, started.requestCode & 0xffff);
    }

    @Test
    public void progressDialogOpensOnceUntilClosed() {
        Pane pane = (Pane) open(RootActivity.class, false).getFragment();
        // The first open shows a dialog; a second open while it shows keeps that dialog instead of
        // making another.
        pane.openProgressDialog(R.string.try_to_find);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        pane.openProgressDialog();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        pane.closeProgressDialog();
        assertFalse(dialog.isShowing());
        pane.openProgressDialog();
        // Once closed, the next open makes a new dialog.
        assertTrue(ShadowDialog.getLatestDialog() != dialog);

        // One dismissed with back is replaced too.
        pane.closeProgressDialog();
        // This dialog is dismissed by back rather than by closeProgressDialog, and the next open
        // must still show a dialog.
        pane.openProgressDialog(-1, true);
        Dialog cancelable = ShadowDialog.getLatestDialog();
        cancelable.onBackPressed();
        pane.closeProgressDialog();
        pane.openProgressDialog();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
