/*
 * Stand-in for the SlidingMenu library's SlidingActivity (com.jeremyfeinstein.slidingmenu:library),
 * which no registry serves. A small working replacement written from the app's callers
 * (BaseStartActivity, AdfairsActivity): an AppCompat activity whose window content is a
 * SlidingMenu. setContentView puts the screen's content above the menu, setBehindContentView
 * puts the menu behind it, and toggle opens or closes the menu. Both views stay in the window,
 * so findViewById finds the menu's views too.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivity extends AppCompatActivity {

    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSlidingMenu();
    }

    public SlidingMenu getSlidingMenu() {
        if (mSlidingMenu == null) {
            mSlidingMenu = new SlidingMenu(this);
            super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mSlidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(this).inflate(layoutResID, getSlidingMenu(), false));
    }

    @Override
    public void setContentView(View view) {
        getSlidingMenu().setContent(view);
    }

    public void setBehindContentView(View view) {
        getSlidingMenu().setMenu(view);
    }

    /** Opens the menu when it is closed and closes it when it is open, animated. */
    public void toggle() {
        getSlidingMenu().toggle();
    }
}
