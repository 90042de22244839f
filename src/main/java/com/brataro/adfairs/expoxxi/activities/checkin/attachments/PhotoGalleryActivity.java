package com.brataro.adfairs.expoxxi.activities.checkin.attachments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.menu.BaseActivity;

/**
 * Pages through a check-in's photos, one zoomable PhotoGalleryFragment each, starting at the
 * tapped one.
 */
public class PhotoGalleryActivity extends BaseActivity {

    public static final String POSITION_KEY = "position_key";
    public static final String PHOTO_URLS_KEY = "photo_urls_key";

    private String[] mPhotoUrls;

    public static void start(Context context, int position, String[] photoUrls) {
        Intent intent = new Intent(context, PhotoGalleryActivity.class);
        intent.putExtra(POSITION_KEY, position);
        intent.putExtra(PHOTO_URLS_KEY, photoUrls);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_gallery_activity);

        mPhotoUrls = getIntent().getStringArrayExtra(PHOTO_URLS_KEY);

        setUpToolbarForBackBtn("");
        ViewPager pager = (ViewPager) findViewById(R.id.photo_gallery_pager);
        pager.setAdapter(new PhotoPagerAdapter(getSupportFragmentManager()));
        pager.setCurrentItem(getIntent().getIntExtra(POSITION_KEY, 0), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PhotoGalleryFragment.getInstance(mPhotoUrls[position]);
        }

        @Override
        public int getCount() {
            return mPhotoUrls.length;
        }
    }
}
