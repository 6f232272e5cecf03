/*
 * Hosts one fragment in a full-screen, transparent FrameLayout built in code, taking its screen
 * orientation from the shared GameSdkImpl instance. onCreate builds the container, gives it a
 * generated id, sets it as the content view and then shows AccountBindFragment.newInstance()
 * through replaceFragment, which needs that container to exist first.
 */
package com.lp.overseas.sdk.view.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.sdk.core.GameSdkImpl;
import app.account.bind.AccountBindFragment;

public class AccountBindActivity extends BaseActivity {

    /**
     * Created in onCreate, so replaceFragment must not be called before onCreate has run.
     */
    private FrameLayout container;

    @Override
    public int getOrientation() {
        return GameSdkImpl.getInstance().requestedOrientation;
    }

    /**
     * 替换Fragment
     */
    public void replaceFragment(Fragment fragment) {
        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replace removes whatever fragment the container holds, and the fragment's simple class
        // name becomes its tag for later lookup.
        ft.replace(container.getId(), fragment, fragment.getClass().getSimpleName());
        // The transaction is not added to the back stack, so Back does not restore an earlier
        // fragment.
        ft.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        // replace() targets the container by id, so it needs a real id instead of View.NO_ID.
        container.setId(View.generateViewId());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        container.setBackgroundColor(Color.TRANSPARENT);
        container.setLayoutParams(layoutParams);
        // Must come before replaceFragment so the fragment manager can find the container view by
        // its id.
        setContentView(container);
        replaceFragment(AccountBindFragment.newInstance());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
