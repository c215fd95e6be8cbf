/*
 * Shows the user's nickname and thumbnail, with a blurred copy of the thumbnail as the header
 * background, above two tabs of content fragments for one cafe index. The index comes from the
 * APP_IDX extra or the saved state, and a value that is not positive finishes the activity before
 * any view is set up. AdapterMyHome holds the two fragments, the TabLayout builds its tabs from
 * the ViewPager, and custom tab views then replace the default ones, so the tabs must exist before
 * setupCustomTabItem runs.
 */
package i2l.app.fandom.navi;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import common.lib.utility.ImageUtil;
import common.lib.utility.Util;
import common.lib.widget.WebImage;

import i2l.app.fandom.R;
import i2l.app.fandom.dao.LoginStatusInfo;

public class ActMyHome extends FragmentActivity {

    private FrameLayout   layoutProfile;
    private ImageView     btnClose;
    private ImageView     imgProfileBg;
    private WebImage      imgUserThumb;
    private TextView      txtUserId;

    private TabLayout     tabs;
    private ViewPager     viewPager;

    private AdapterMyHome adapter;

    /**
     * Must be positive; it defaults to -1 when the intent has no APP_IDX extra.
     */
    private long cafeIdx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.log("onCreate");
        setContentView(R.layout.my_home);

        if (savedInstanceState != null) {
            cafeIdx = savedInstanceState.getLong("APP_IDX");

        } else {
            cafeIdx = getIntent().getLongExtra("APP_IDX", -1);
        }

        // With no extra, cafeIdx is -1, so the activity finishes and returns before any view
        // lookup or adapter setup.
        if (cafeIdx <= 0) {
            Util.showStackTrace("cafeIdx is not validation", true);
            finish();
            return;
        }

        layoutProfile = (FrameLayout) findViewById(R.id.layoutProfile);
        btnClose = (ImageView) findViewById(R.id.btnClose);
        imgProfileBg = (ImageView) findViewById(R.id.imgProfileBg);
        imgUserThumb = (WebImage) findViewById(R.id.imgUserThumb);
        txtUserId = (TextView) findViewById(R.id.txtUserId);

        tabs = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The order of addFragment sets the tab positions: my contents is 0 and my bookmark is 1,
        // which setupCustomTabItem addresses by index.
        adapter = new AdapterMyHome(getSupportFragmentManager());
        adapter.addFragment(FragMyContents.newInstance(cafeIdx), getResources().getString(R.string.my_contents));
        adapter.addFragment(FragMyBookmark.newInstance(cafeIdx), getResources().getString(R.string.my_bookmark));
        viewPager.setAdapter(adapter);

        // Creates one tab per adapter page; it must come before setupCustomTabItem, which calls
        // getTabAt(0) and getTabAt(1).
        tabs.setupWithViewPager(viewPager);

        setUserProfile();
        setupCustomTabItem();

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("APP_IDX", cafeIdx);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupCustomTabItem() {
        // Inflates my_home_tab_item once per tab with a selector icon and a title. The first tab
        // hides its left divider and starts selected, matching the pager's first page; the second
        // keeps its divider.
        View view = null;
        ImageView imgTab = null;
        TextView txtTab = null;
        ImageView imgDividerLeft = null;

        view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.my_home_tab_item, null);
        imgTab = (ImageView) view.findViewById(R.id.imgTab);
        txtTab = (TextView) view.findViewById(R.id.txtTab);
        imgDividerLeft = (ImageView) view.findViewById(R.id.imgDividerLeft);

        imgTab.setImageResource(R.drawable.tab_mycontents_selector);
        txtTab.setText(getResources().getString(R.string.my_contents));
        imgDividerLeft.setVisibility(View.GONE);
        view.setSelected(true);

        tabs.getTabAt(0).setCustomView(view);

        view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.my_home_tab_item, null);
        imgTab = (ImageView) view.findViewById(R.id.imgTab);
        txtTab = (TextView) view.findViewById(R.id.txtTab);

        imgTab.setImageResource(R.drawable.tab_mybookmark_selector);
        txtTab.setText(getResources().getString(R.string.my_bookmark));

        tabs.getTabAt(1).setCustomView(view);
    }

    private void setUserProfile() {
        txtUserId.setText(LoginStatusInfo.getInstance(getApplicationContext()).getUserNickname());

        // The thumbnail is loaded only when the stored thumbnail is not empty, and the bitmap
        // before rounding becomes the blurred header background. Otherwise the default image is
        // shown and the background stays as it is.
        if (Util.IsEmpty(LoginStatusInfo.getInstance(getApplicationContext()).getUserThumb()).equals("") == false) {
            imgUserThumb.setImageListener(new WebImage.WebImageListener() {
                @Override
                public void onBitmapBeforeRound(Bitmap bmp) {
                    imgProfileBg.setImageBitmap(ImageUtil.getBlurBmp(bmp, getApplicationContext()));
                }
            });

            imgUserThumb.load(LoginStatusInfo.getInstance(getApplicationContext()).getUserThumb(), true, true, R.drawable.img_user_defalut);

        } else {
            imgUserThumb.setImageResource(R.drawable.img_user_defalut);
        }
    }
}
