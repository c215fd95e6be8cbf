/*
 * Colours the tab strip above the cafe home's pager with the current cafe's navigation colours and
 * binds it to the pager. A colour that is empty, or missing because no cafe is loaded, falls back
 * to the app default.
 */
package i2l.app.fandom.menu;

import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanCafeInfo;
import i2l.app.fandom.common.FandomConstant;

/**
 * Cafe home with a tab of menu names above the pager, in the cafe's navigation colours.
 */
public class FragMenuStyleTab extends FragCafeHome {

    @Override
    protected int getLayoutId() {
        return R.layout.menu_style_tab;
    }

    @Override
    protected void onPagerReady(View root, ViewPager pager) {
        TabLayout tabs = (TabLayout) root.findViewById(R.id.menuTabs);

        BeanCafeInfo cafeInfo = BuilderDao.getInstance().getCafeInfo();
        String naviColor = FandomConstant.DEFAULT_NAVI_COLOR;
        String txtColor = FandomConstant.DEFAULT_TXT_COLOR;
        // An empty colour string means the cafe set none, so the default stays; the null check
        // also covers a home shown before any cafe was loaded.
        if (cafeInfo != null && !cafeInfo.getNaviColor().equals("")) {
            naviColor = cafeInfo.getNaviColor();
        }
        if (cafeInfo != null && !cafeInfo.getNaviTxtColor().equals("")) {
            txtColor = cafeInfo.getNaviTxtColor();
        }
        int txt = Color.parseColor(txtColor);

        tabs.setBackgroundColor(Color.parseColor(naviColor));
        // Unselected tabs use the text colour at 60% opacity.
        tabs.setTabTextColors((txt & 0x00FFFFFF) | 0x99000000, txt);
        tabs.setSelectedTabIndicatorColor(txt);
        // Example: six menus make tabs that scroll sideways, while three menus share the strip's
        // width equally.
        tabs.setTabMode(pager.getAdapter().getCount() > 4 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        // Binding last lets the tabs take their titles from the adapter's page titles and follow
        // pager swipes.
        tabs.setupWithViewPager(pager);
    }
}
