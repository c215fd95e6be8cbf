/*
 * Hosts the app's content fragments under a title bar whose colours, title, search control and
 * left-drawer lock follow whether a cafe home is attached. syncCafeUI recomputes all of it after
 * every change to the activity's back stack and after each CAFE_JOIN_UI local broadcast. Back
 * presses close drawers first, then boards opened inside the cafe home, then the activity's back
 * stack, and only then leave the app. The left drawer's menu and board clicks come back through
 * SlideMenuListener and move the cafe home's pager or open a board in its child fragment manager.
 * Without a cafe, the search button opens a keyword field whose result list is stacked over the
 * cafe list.
 */
package i2l.app.fandom.navi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.lib.db.UrlDBManager;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.MainActivity;
import i2l.app.fandom.R;
import i2l.app.fandom.app.CafeController;
import i2l.app.fandom.app.FragAppSearchList;
import i2l.app.fandom.bean.BeanBoard;
import i2l.app.fandom.bean.BeanCafeInfo;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.dao.BookmarkCafeDao;
import i2l.app.fandom.dao.PushHistoryDao;
import i2l.app.fandom.dao.UserSelectedBoardDoa;
import i2l.app.fandom.menu.FragCafeHome;
import i2l.app.fandom.widget.SearchDialog;

/**
 * Main shell after the splash: a title bar, the content in R.id.fragmentContainer, the cafe's
 * menu list in the left drawer (SlideMenuBuilder) and settings in the right one
 * (SlideSettingBuilder). A group app starts at the cafe list; a single-cafe app opens its cafe.
 */
public class ActNaviStyleSlideMenu extends FragmentActivity implements SlideMenuBuilder.SlideMenuListener {
    /**
     * Measured height of this screen's title bar; other screens size their own title bar by it.
     */
    public static int NAVIGATION_HEIGHT = 0;

    private DrawerLayout   mLayoutDrawer;
    private RelativeLayout mLayoutNavi;
    private RelativeLayout mLayoutSlideMenu;
    private ImageView      mBtnMenu;
    private ImageView      mBtnSearch;
    private TextView       mTxtTitle;
    private EditText       mEditSearch;

    private SlideMenuBuilder    mSlideMenuBuilder;
    private SlideSettingBuilder mSlideSettingBuilder;
    // The cafe the left drawer's menu list was built for.
    private BeanCafeInfo        mMenuCafeInfo;
    /**
     * Whether the previous syncCafeUI saw the search result list. This lets it close the keyword
     * field once that list is popped, without closing a field the user just opened on the cafe
     * list.
     */
    private boolean             mSearchListShown;
    /**
     * Registered in registerReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver   mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Group and cafe info live only in memory. After the process was killed they are gone, so
        // start again from the splash instead of restoring screens that need them.
        if (BuilderDao.getInstance().getGroupInfo() == null) {
            // Passing null stops the fragment manager from restoring saved fragments, which would
            // otherwise be rebuilt without the group info they need.
            super.onCreate(null);
            Util.showStackTrace("group info is null, restart from the splash", true);
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navi_style_slide_menu);

        BookmarkCafeDao.CheckValidation();
        PushHistoryDao.CheckValidation();
        UserSelectedBoardDoa.CheckValidation();

        mLayoutDrawer = (DrawerLayout) findViewById(R.id.layoutDrawer);
        mLayoutNavi = (RelativeLayout) findViewById(R.id.layoutNavi);
        mLayoutSlideMenu = (RelativeLayout) findViewById(R.id.layoutSlideMenu);
        mBtnMenu = (ImageView) findViewById(R.id.btnMenu);
        mBtnSearch = (ImageView) findViewById(R.id.btnSearch);
        mTxtTitle = (TextView) findViewById(R.id.txtTitle);
        mEditSearch = (EditText) findViewById(R.id.editSearch);

        // The listener stays attached and runs on every layout pass. A zero height, before the
        // first measure, is skipped so the last real value is kept.
        mLayoutNavi.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mLayoutNavi.getMeasuredHeight() > 0) {
                    NAVIGATION_HEIGHT = mLayoutNavi.getMeasuredHeight();
                }
            }
        });

        try {
            // If building the settings drawer throws, the field stays null, and every later use
            // checks for that.
            mSlideSettingBuilder = new SlideSettingBuilder(this, (ViewGroup) findViewById(R.id.layoutSlideSetting), mLayoutDrawer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mBtnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutDrawer.openDrawer(GravityCompat.START);
            }
        });
        findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutDrawer.openDrawer(GravityCompat.END);
            }
        });
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchClick();
            }
        });
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The listener returns true for every action, so it consumes them all, but only
                // the keyboard's search key starts a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchCafe(mEditSearch.getText().toString());
                }
                return true;
            }
        });

        // Opening or popping the search result list changes the back stack, and the title bar then
        // re-syncs.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                syncCafeUI();
            }
        });
        registerReceiver();

        // After recreation the fragment manager restores the content. Only a first creation picks
        // the start screen and handles the launch intent, so a push is not opened twice after a
        // rotation.
        if (savedInstanceState == null) {
            if (BuilderDao.getInstance().isGroupApp()) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragmentContainer, BuilderDao.getInstance().getCafeListFragment())
                        .commit();
            } else if (BuilderDao.getInstance().getCafeInfo() != null) {
                // The splash loaded this app's only cafe into BuilderDao.
                new CafeController(this).startCafe(BuilderDao.getInstance().getCafeInfo(), true);
            } else {
                Util.showStackTrace("cafeInfo is null", true);
            }
            handleIntent(getIntent());
        }

        // The cafe home committed just above may not be attached yet, so inCafe can be false here.
        // The CAFE_JOIN_UI broadcast runs the sync again once it is.
        syncCafeUI();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the intent makes getIntent return the latest push rather than the one that first
        // started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // When onCreate took the restart branch, nothing was registered and these fields are still
        // null, so each step checks before unregistering.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (mSlideMenuBuilder != null) {
            mSlideMenuBuilder.unRegisterReciver();
        }
        if (mSlideSettingBuilder != null) {
            mSlideSettingBuilder.unRegisterReciver();
        }
        // Ages the URL cache once per session: entries read during it keep their TTL.
        if (isFinishing()) {
            UrlDBManager.endCacheContentsManagement(getApplicationContext());
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Either open drawer takes the back press first, whichever side it is on.
        if (mLayoutDrawer.isDrawerOpen(GravityCompat.START) || mLayoutDrawer.isDrawerOpen(GravityCompat.END)) {
            mLayoutDrawer.closeDrawers();
            return;
        }

        // A board opened over the cafe home's menu page closes first.
        FragCafeHome home = getCafeHome();
        if (home != null && home.popMenuBackStack()) {
            // When the last board is popped, the drawer goes back from that menu's board rows to
            // the menu list.
            if (!home.hasMenuBackStack() && mSlideMenuBuilder != null) {
                mSlideMenuBuilder.backToMenu();
            }
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        // This back stack holds activity-level screens such as the cafe search result list.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return;
        }

        // Leaving the app: the audio service releases its player unless it is playing.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("EXIST_APP"));
        finish();
    }

    /**
     * A push for a new post starts this screen with ACTION_TYPE 2 and CONTENTS_IDX.
     */
    private void handleIntent(Intent intent) {
        // A missing ACTION_TYPE reads as 0 and is ignored. Only the new-contents action opens a
        // post, and only when the index is positive.
        if (intent != null && intent.getIntExtra("ACTION_TYPE", 0) == FandomConstant.ACTION_NEW_CONTENTS) {
            long ctIdx = intent.getLongExtra("CONTENTS_IDX", 0);
            if (ctIdx > 0) {
                BuilderDao.getInstance().actionContentsDetail(this, ctIdx);
            }
        }
    }

    private FragCafeHome getCafeHome() {
        // The cafe home is looked up by its class-name tag. A fragment that is found but not added
        // counts as absent.
        Fragment fg = getSupportFragmentManager().findFragmentByTag(FragCafeHome.class.getName());
        return (fg instanceof FragCafeHome && fg.isAdded()) ? (FragCafeHome) fg : null;
    }

    /**
     * Brings the title bar and both drawers in line with what the content area shows: a cafe
     * home or (group app) the cafe list.
     */
    private void syncCafeUI() {
        BeanCafeInfo cafeInfo = BuilderDao.getInstance().getCafeInfo();
        // Being in a cafe needs both loaded cafe info and an attached cafe home. Cafe info alone
        // leaves the group's colours and title.
        boolean inCafe = cafeInfo != null && getCafeHome() != null;

        String naviColor = BuilderDao.getInstance().getGroupInfo().getAppColor();
        String txtColor = BuilderDao.getInstance().getGroupInfo().getAppTxtColor();
        // IsEmpty's result is compared with the empty string here. A blank app name falls back to
        // the app_name resource.
        String title = Util.IsEmpty(BuilderDao.getInstance().getGroupInfo().getAppName());
        if (title.equals("")) {
            title = getString(R.string.app_name);
        }
        if (inCafe) {
            if (!cafeInfo.getNaviColor().equals("")) {
                naviColor = cafeInfo.getNaviColor();
            }
            if (!cafeInfo.getNaviTxtColor().equals("")) {
                txtColor = cafeInfo.getNaviTxtColor();
            }
            title = cafeInfo.getName();
        }
        mLayoutNavi.setBackgroundColor(Color.parseColor(naviColor));
        mTxtTitle.setTextColor(Color.parseColor(txtColor));
        mTxtTitle.setText(title);

        // Cafe search is offered on the group app's cafe list; post search inside a cafe. The
        // keyword field stays open while a cafe search result is shown.
        boolean hasSearchList = !inCafe
                && getSupportFragmentManager().findFragmentByTag(FragAppSearchList.class.getName()) != null;
        // Example: a group app on its cafe list shows the button for cafe search. A single-cafe
        // app outside a cafe hides it, and INVISIBLE keeps its space in the bar.
        mBtnSearch.setVisibility(inCafe || BuilderDao.getInstance().isGroupApp() ? View.VISIBLE : View.INVISIBLE);
        // Three cases: a search list is showing, so the field is forced open. The bar is in a
        // cafe, or the list was just popped, so the field closes. Otherwise the field is left as
        // the user set it.
        if (hasSearchList) {
            mTxtTitle.setVisibility(View.INVISIBLE);
            mEditSearch.setVisibility(View.VISIBLE);
        } else if (inCafe || mSearchListShown) {
            hideSearchEdit();
        }
        mSearchListShown = hasSearchList;

        if (inCafe) {
            // Cafes are compared by reference. A different cafe object rebuilds the menu drawer,
            // and the old builder's receiver is released first.
            if (mSlideMenuBuilder == null || mMenuCafeInfo != cafeInfo) {
                if (mSlideMenuBuilder != null) {
                    mSlideMenuBuilder.unRegisterReciver();
                }
                mSlideMenuBuilder = new SlideMenuBuilder(this, mLayoutSlideMenu, this);
                mMenuCafeInfo = cafeInfo;
            }
            mBtnMenu.setVisibility(View.VISIBLE);
            mLayoutDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
        } else {
            mBtnMenu.setVisibility(View.INVISIBLE);
            mLayoutDrawer.closeDrawer(GravityCompat.START);
            // Locking the start drawer closed stops a swipe from opening a menu list that belongs
            // to no cafe.
            mLayoutDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
        }

        // Cafe-only rows of the settings drawer follow inCafe. Board selection also needs a cafe
        // that allows user-defined boards.
        if (mSlideSettingBuilder != null) {
            mSlideSettingBuilder.setNewsView(inCafe);
            mSlideSettingBuilder.setNotificationPushView(inCafe);
            mSlideSettingBuilder.setSelectBoardView(inCafe && cafeInfo.isUserDefinitionBoard());
            mSlideSettingBuilder.setCafeJoinView(inCafe);
            mSlideSettingBuilder.setMyHome();
        }
    }

    /**
     * Inside a cafe, the button opens post search for that cafe. Otherwise each press steps the
     * field: a hidden field opens with the keyboard, a field with text runs the search, and an
     * empty field closes unless a result list is showing.
     */
    private void onSearchClick() {
        if (getCafeHome() != null && BuilderDao.getInstance().getCafeInfo() != null) {
            SearchDialog dialog = SearchDialog.getInstance(BuilderDao.getInstance().getCafeInfo().getIdx());
            dialog.show(getSupportFragmentManager(), SearchDialog.class.getName());
        } else if (mEditSearch.getVisibility() != View.VISIBLE) {
            mTxtTitle.setVisibility(View.INVISIBLE);
            mEditSearch.setVisibility(View.VISIBLE);
            mEditSearch.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEditSearch, InputMethodManager.SHOW_IMPLICIT);
        } else if (!Util.IsEmpty(mEditSearch.getText().toString()).equals("")) {
            searchCafe(mEditSearch.getText().toString());
        } else if (!mSearchListShown) {
            hideSearchEdit();
        }
    }

    private void hideSearchEdit() {
        if (mEditSearch.getVisibility() == View.VISIBLE) {
            SystemUtil.editTextClearFocus(this, mEditSearch);
            mEditSearch.setVisibility(View.GONE);
        }
        mTxtTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the cafes matching the keyword over the cafe list, or searches again in the result
     * list already shown.
     */
    private void searchCafe(String keyword) {
        // A blank keyword only shows the hint toast and leaves the screen as it is.
        if (Util.IsEmpty(keyword).equals("")) {
            Toast.makeText(this, R.string.hint_search, Toast.LENGTH_SHORT).show();
            return;
        }
        SystemUtil.editTextClearFocus(this, mEditSearch);

        FragmentManager fm = getSupportFragmentManager();
        Fragment searchList = fm.findFragmentByTag(FragAppSearchList.class.getName());
        // An attached result list runs the new keyword in place, so no extra back-stack entry is
        // added.
        if (searchList instanceof FragAppSearchList && searchList.isAdded()) {
            ((FragAppSearchList) searchList).excuteAppList(keyword);
        } else {
            FragAppSearchList fg = new FragAppSearchList();
            Bundle args = new Bundle();
            args.putString("SEARCH_WORD", keyword);
            fg.setArguments(args);

            FragmentTransaction ft = fm.beginTransaction();
            // The list below is hidden, not replaced, so it keeps its loaded pages.
            Fragment current = fm.findFragmentById(R.id.fragmentContainer);
            if (current != null) {
                ft.hide(current);
            }
            ft.add(R.id.fragmentContainer, fg, FragAppSearchList.class.getName());
            // Popping this entry removes the result list and shows the hidden list again, since
            // the back stack reverses both the hide and the add.
            ft.addToBackStack(FragAppSearchList.class.getName());
            ft.commit();
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("i2l.app.fandom.CAFE_JOIN_UI");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Util.IsEmpty(intent.getAction()).equals("i2l.app.fandom.CAFE_JOIN_UI")) {
                    // Sent after a cafe home was committed (a single-cafe app replaces it without
                    // a back-stack entry), and after login or logout.
                    getSupportFragmentManager().executePendingTransactions();
                    syncCafeUI();
                }
            }
        };
        // Local broadcasts reach only receivers inside this app's process.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, filter);
    }

    @Override
    public void onMenuClick(int position) {
        showMenu(position);
        // A menu with one board has no board rows to pick in the drawer.
        if (BuilderDao.getInstance().getCafeInfo().getMenuInfoList().get(position).getBoardIdxList().size() <= 1) {
            mLayoutDrawer.closeDrawers();
        }
    }

    @Override
    public void onBoardClick(int position) {
        // A board row's click always closes the drawer after moving the pager.
        showMenu(position);
        mLayoutDrawer.closeDrawers();
    }

    @Override
    public void onBoardClick(BeanBoard board, int groupPosition) {
        FragCafeHome home = getCafeHome();
        if (home == null) {
            return;
        }
        // Boards already stacked in the home are cleared before the chosen board opens in its
        // child fragment manager, and the pager moves to the board's menu.
        home.clearMenuBackStack();
        home.setMenuPosition(groupPosition);
        BuilderDao.getInstance().actionBoardClick(board, this, home.getChildFragmentManager());
        mLayoutDrawer.closeDrawers();
    }

    private void showMenu(int position) {
        FragCafeHome home = getCafeHome();
        if (home == null) {
            return;
        }
        // When clearMenuBackStack reports true, the drawer is also put back on its menu list so it
        // matches the pager page.
        if (home.clearMenuBackStack() && mSlideMenuBuilder != null) {
            mSlideMenuBuilder.backToMenu();
        }
        home.setMenuPosition(position);
    }
}
