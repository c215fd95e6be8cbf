/*
 * Full-screen pager of images whose URLs come from the IMAGE_URL_LIST extra, opening at
 * START_POSITION; a missing or empty list ends the activity, and onDestroy has the adapter release
 * its cached pages.
 */
package i2l.app.fandom.content.detail;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import common.lib.utility.Util;

import i2l.app.fandom.R;

import java.util.ArrayList;

public class ActSlideImageViewer extends FragmentActivity {

    private ViewPager mViewPager;
    private ArrayList<String> mUrlList;
    private AdapterImageSlideViewer mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_slide_viewer);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps one page built on each side of the visible one.
        mViewPager.setOffscreenPageLimit(1);

        mUrlList = getIntent().getStringArrayListExtra("IMAGE_URL_LIST");
        int startPosition = getIntent().getIntExtra("START_POSITION", 0);

        if (mUrlList == null || mUrlList.size() <= 0) {
            Util.showStackTrace("URL list is empty", true);
            finish();
            return;
        }

        mAdapter = new AdapterImageSlideViewer(getApplicationContext(), mUrlList);
        mViewPager.setAdapter(mAdapter);

        // Page 0 is already the default, so the pager is moved only for other positions, without
        // animation.
        if (startPosition != 0) {
            mViewPager.setCurrentItem(startPosition, false);
        }
    }

    @Override
    protected void onDestroy() {
        if (mAdapter != null)
            mAdapter.release();
        super.onDestroy();
    }
}
