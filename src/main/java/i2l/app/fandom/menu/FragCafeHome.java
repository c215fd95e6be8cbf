package i2l.app.fandom.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import common.lib.utility.Util;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanCafeInfo;

/**
 * The cafe home: one pager page per menu (BuilderDao.getBoardFragment). A board opened from a
 * board list goes into R.id.menuContainer, which lies over the pager in this fragment's child
 * fragment manager, so Back returns to the menu page.
 */
public abstract class FragCafeHome extends Fragment {
    protected ViewPager mPager;
    private View mMenuContainer;
    private MenuPagerAdapter mAdapter;
    private BroadcastReceiver mReceiver;

    protected abstract int getLayoutId();

    /**
     * Called once the pager has its adapter.
     */
    protected void onPagerReady(View root, ViewPager pager) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                syncMenuContainer();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.log("onCreateView");

        View view = inflater.inflate(getLayoutId(), container, false);
        mPager = (ViewPager) view.findViewById(R.id.menuPager);
        mMenuContainer = view.findViewById(R.id.menuContainer);

        BeanCafeInfo cafeInfo = BuilderDao.getInstance().getCafeInfo();
        if (cafeInfo != null && !cafeInfo.getBodyColor().equals("")) {
            view.setBackgroundColor(Color.parseColor(cafeInfo.getBodyColor()));
        }

        mAdapter = new MenuPagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A board opened over another menu is left when that menu is no longer shown.
                if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                sendMenuPosition(position);
            }
        });

        syncMenuContainer();

        onPagerReady(view, mPager);
        registerReceiver();

        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The drawer's menu list starts at the first menu; a restored pager may be elsewhere.
        if (savedInstanceState != null && mPager.getCurrentItem() > 0) {
            sendMenuPosition(mPager.getCurrentItem());
        }
    }

    @Override
    public void onDestroyView() {
        unRegisterReceiver();
        super.onDestroyView();
    }

    public void setMenuPosition(int position) {
        if (mPager != null && position >= 0 && position < mAdapter.getCount()) {
            mPager.setCurrentItem(position, false);
        }
    }

    /**
     * Closes every board opened over the pager. Returns true when one was open.
     */
    public boolean clearMenuBackStack() {
        if (isAdded() && getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return true;
        }
        return false;
    }

    /**
     * Closes the top board opened over the pager. Returns false when there was none.
     */
    public boolean popMenuBackStack() {
        if (isAdded() && getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStackImmediate();
            return true;
        }
        return false;
    }

    public boolean hasMenuBackStack() {
        return isAdded() && getChildFragmentManager().getBackStackEntryCount() > 0;
    }

    private void syncMenuContainer() {
        if (mMenuContainer != null) {
            mMenuContainer.setVisibility(getChildFragmentManager().getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void sendMenuPosition(int position) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent("i2l.app.fandom.MENU_POSITION_CHANGED");
        intent.putExtra("PAGER_POSITION", position);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    private void registerReceiver() {
        if (mReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("i2l.app.fandom.MENU_RESET");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Util.IsEmpty(intent.getAction()).equals("i2l.app.fandom.MENU_RESET")) {
                    // The menu list was rebuilt from the user's board picks: every page is made
                    // again and the first menu is shown, as the drawer does.
                    clearMenuBackStack();
                    mAdapter.notifyDataSetChanged();
                    mPager.setCurrentItem(0, false);
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
    }

    private void unRegisterReceiver() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private class MenuPagerAdapter extends FragmentStatePagerAdapter {

        MenuPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return BuilderDao.getInstance().getBoardFragment(position);
        }

        @Override
        public int getCount() {
            BeanCafeInfo cafeInfo = BuilderDao.getInstance().getCafeInfo();
            return cafeInfo != null ? cafeInfo.getMenuInfoList().size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return BuilderDao.getInstance().getCafeInfo().getMenuInfoList().get(position).getName();
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt on a menu reset, since the menu at each position may have changed.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
