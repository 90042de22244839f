package com.velvaza.secretsauce.activities;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * An activity with a Toolbar as its action bar and its own title TextView inside the bar.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    private TextView mTitleTextView;

    /**
     * Injects the views, makes the toolbar the action bar and keeps the title TextView, which
     * then shows the activity title in place of the bar's own title.
     */
    public void injectViewsAndSetUpToolbar(@IdRes int toolbarId, @IdRes int titleTextViewId) {
        ButterKnife.inject(this);
        toolbar = (Toolbar) findViewById(toolbarId);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        mTitleTextView = (TextView) findViewById(titleTextViewId);
        ActionBar actionBar = getSupportActionBar();
        if (mTitleTextView != null) {
            mTitleTextView.setText(getTitle());
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    public void hideKeyboard() {
        View focused = getCurrentFocus();
        if (focused == null) {
            focused = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
