package com.dormefen.android.apps.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.dormefen.android.apps.util.AppUtils;

/**
 * Fragments are tagged with their class name, which lets findFragment look them up by class.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity implements IFragmentActivity {

    @Override
    public void startActivityWithNoTransition(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void startMainActivity() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Limits the main intent to this app's own package.
        intent.setPackage(getPackageName());

        makeMainActivity(intent);
        startActivityWithNoTransition(intent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public Intent makeMainActivity(Intent intent) {
        return AppUtils.makeMainActivity(intent);
    }

    /*****************************************************************
     * Fragment management
     *****************************************************************/

    /**
     * Utility method to find a currently added fragment
     */
    @SuppressWarnings("unchecked")
    protected final <T extends Fragment> T findFragment(Class<T> fragmentClass) {
        // Finds only fragments added with their class name as the tag, as replaceFragment does.
        // Returns null when none is added.
        return (T) getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    /**
     * Utility method to open a fragment without any transitions and with no extras
     */
    protected <T extends Fragment> T openFragment(int containerResId, Class<T> fragmentClass) {
        return openFragment(containerResId, fragmentClass, null);
    }

    /**
     * Utility method to open a fragment without any transitions and with extras
     */
    protected <T extends Fragment> T openFragment(int containerResId, Class<T> fragmentClass, Bundle args) {
        @SuppressWarnings("unchecked")
        T f = (T) Fragment.instantiate(this, fragmentClass.getName(), args);

        // Zero animation resources mean no custom transition.
        replaceFragment(containerResId, f, 0, 0);
        return f;
    }

    /**
     * Utility method to replace fragment
     *
     * @param containerResId container id
     * @param f              the new fragment
     * @param enterAnim      enter animation
     * @param exitAnim       exit animation
     */
    public void replaceFragment(int containerResId, Fragment f, int enterAnim, int exitAnim) {
        // replace removes every fragment in the container. commit schedules the change, so the
        // fragment is not found right after this call returns.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(enterAnim, exitAnim)
                .replace(containerResId, f, f.getClass().getName()).commit();
    }
}
