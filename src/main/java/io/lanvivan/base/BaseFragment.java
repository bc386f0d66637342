package io.lanvivan.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base for fragments hosted in a BaseActivity. Subclasses build their whole view in
 * onCreateView(), usually through setRootView.
 */
public abstract class BaseFragment extends Fragment {

    public static final int RESULT_OK = -1;
    public static final int RESULT_CANCELED = 0;

    public static Typeface mTypeface;

    public View mRootView;
    private Handler uiHandler = new Handler();
    private ProgressDialog progressDialog;
    private String title;
    private BaseActivity mActivityContext;
    /**
     * True from onPause until the next onResume, so callbacks can tell whether the fragment is on
     * screen.
     */
    protected boolean isBackground = false;

    public BaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        isBackground = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isBackground = false;
    }

    public abstract void setupUI();

    public abstract View onCreateView();

    @SuppressWarnings("unused")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflater, container and saved state are ignored; the subclass supplies the complete
        // view.
        return onCreateView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host is not a BaseActivity, so every host
        // activity must extend it.
        mActivityContext = (BaseActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Returns the title of the action bar.
     *
     * @return the title
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Returns an activity to which this fragment is associated. Prefer this
     * over {@link #getActivity()}.
     *
     * @return an activity to which this fragment is associated.
     */
    public BaseActivity getActivityContext() {
        return this.mActivityContext;
    }

    public Handler getUiHandler() {
        return this.uiHandler;
    }

    /**
     * getActivityContext() is null until onAttach, so this and the other delegating methods throw
     * if called before attach.
     */
    public boolean isFinishing(){
        return getActivityContext().isFinishing();
    }

    public View setRootView(int layout) {
        // Inflates with no parent, so layout params on the XML root are not applied. setupUI runs
        // only after mRootView is assigned, so it can use findViewById.
        mRootView = LayoutInflater.from(getActivityContext()).inflate(layout, null);
        setupUI();
        return mRootView;
    }

    /**
     * Returns null until setRootView has run.
     */
    public View findViewById(int id) {
        if (null != mRootView) {
            return mRootView.findViewById(id);
        }
        return null;
    }

    public void finish() {
        getActivityContext().finish();
    }

    public void setTitle(String title) {
        this.title = title;
        getActivityContext().setTitle(title);
    }

    /**
     * Starts the specified fragment.
     *
     * @param fragmentClass The class of the fragment to start.
     */
    public <T extends Fragment>
    void startFragment(Class<T> fragmentClass) {
        getActivityContext().startFragment(fragmentClass, null);
    }

    /**
     * Starts the specified fragment.
     *
     * @param fragmentClass The class of the fragment to start.
     */
    public <T extends Fragment> void startFragment(Class<T> fragmentClass, Intent intent) {
        getActivityContext().startFragment(fragmentClass, intent);
    }

    public <T extends Fragment>
    void startFragmentForResult(Class<T> fragmentClass, int requestCode) {
        // Started through the fragment, so the result comes back to this fragment's
        // onActivityResult.
        Launcher.startForResult(this, fragmentClass, null, requestCode);
    }

    public <T extends Fragment>
    void startFragmentForResult(Class<T> fragmentClass, Intent intent, int requestCode) {
        Launcher.startForResult(this, fragmentClass, intent, requestCode);
    }

    public void onSelectedFragment() {
    }

    public void setResult(int resultCode) {
        getActivityContext().setResult(resultCode);
    }

    public void setResult(int resultCode, Intent data) {
        getActivityContext().setResult(resultCode, data);
    }


    /**
     * close progress dialog
     */
    public void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Clearing the field, even for a dialog the user dismissed, lets the next
        // openProgressDialog create a fresh dialog.
        progressDialog = null;
    }

    public void openProgressDialog() {
        openProgressDialog(-1, false);
    }

    /**
     * open progress dialog
     *
     * @param message message resource id
     */
    public void openProgressDialog(int message) {
        openProgressDialog(message, false);
    }

    /**
     * open progress dialog
     *
     * @param titleResId message resource id
     */
    public void openProgressDialog(int titleResId, boolean cancelAble) {
        // Only one dialog at a time: a call while one is open does nothing, even with a different
        // message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivityContext());
            // The default of -1, or any id of zero or less, leaves the dialog without a message.
            if (titleResId > 0) {
                progressDialog.setMessage(getStringInternal(titleResId));
            }
            progressDialog.setCancelable(cancelAble);
            progressDialog.show();
        }
    }

    public String getStringInternal(int resId) {
        return getString(resId);
    }

    public String getStringInternal(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    /**
     * Called when the user press the Back Key
     *
     * @return true if the event is handled locally and shouldn't be
     * handled by the Activity
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Called when the user press the Menu Key
     *
     * @return true if the event is handled locally and shouldn't be
     * handled by the Activity
     */
    public boolean onMenuKeyPressed() {
        return false;
    }

    public void onCloseWithExitTransition() {
    }
}
