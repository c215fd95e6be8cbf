/*
 * Process-wide holder of the loaded group and cafe data, which it turns into screens. It picks the
 * app-list, menu, board and content fragments from style values in that data, and it opens content
 * detail screens. Group and cafe info must be set before the fragment builders run:
 * getMenuFragment throws if the cafe info is missing, and the other builders read it directly. For
 * cafes with user-defined boards, the menu is rebuilt from boards saved in the local
 * user-selection store, and the user is asked to pick boards first if none are saved.
 */
package i2l.app.fandom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import common.lib.utility.CommonDialog;
import common.lib.utility.JSONParser;
import common.lib.utility.Util;

import i2l.app.fandom.app.FragAppList;
import i2l.app.fandom.app.FragBookmarkAppList;
import i2l.app.fandom.bean.BeanBoard;
import i2l.app.fandom.bean.BeanBoardWithUserSelected;
import i2l.app.fandom.bean.BeanCafeInfo;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.bean.BeanGroup;
import i2l.app.fandom.bean.BeanMenu;
import i2l.app.fandom.board.FragBoardList;
import i2l.app.fandom.board.FragBoardPortal;
import i2l.app.fandom.board.FragBoardWaterflow;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.content.FragContentCoverflow;
import i2l.app.fandom.content.FragContentCreep;
import i2l.app.fandom.content.FragContentList;
import i2l.app.fandom.content.FragContentSNS;
import i2l.app.fandom.content.FragContentWaterflow;
import i2l.app.fandom.content.FragEventList;
import i2l.app.fandom.content.FragScheduleList;
import i2l.app.fandom.content.detail.ActContentsDetail;
import i2l.app.fandom.dao.LoginStatusInfo;
import i2l.app.fandom.dao.UserSelectedBoardDoa;
import i2l.app.fandom.listener.IActionCallBackListener;
import i2l.app.fandom.login.LoginDialog;
import i2l.app.fandom.menu.FragMenuStyleSlide;
import i2l.app.fandom.menu.FragMenuStyleTab;
import i2l.app.fandom.widget.UserSelectBoardDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import i2l.app.fandom.api.FandomAPI;

public class BuilderDao {
    private static BuilderDao instance = null;

    /**
     * Creates the instance on the first call; every later caller shares it and its stored group
     * and cafe info.
     */
    public static BuilderDao getInstance() {
        if (instance == null) {
            instance = new BuilderDao();
        }
        return instance;
    }

    private BeanGroup mGroupInfo;
    private BeanCafeInfo mCafeInfo;

    public void resetGroupInfo() {
        mGroupInfo = null;
    }

    public void setGroupInfo(String value) {
        try {
            // If parsing throws, the stack trace is printed and the earlier group info is kept.
            mGroupInfo = new BeanGroup(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setGroupInfo(BeanGroup value) {
        mGroupInfo = value;
    }

    public BeanGroup getGroupInfo() {
        return mGroupInfo;
    }

    public boolean isGroupApp() {
        if (mGroupInfo != null) {
            // The app counts as a group app only when the distribute value equals "group" exactly.
            return Util.IsEmpty(mGroupInfo.getAppDistribute()).equals("group");
        } else {
            return false;
        }
    }

    public void setCafeInfo(String value) {
        // The value is a JSON response whose "body" object holds the cafe fields.
        mCafeInfo = new BeanCafeInfo(JSONParser.getJSONObject(JSONParser.getJSONObject(value), "body"));
    }

    public void setCafeInfo(BeanCafeInfo cafeInfo) {
        mCafeInfo = cafeInfo;
    }

    public BeanCafeInfo getCafeInfo() {
        return mCafeInfo;
    }

    public void resetCafeInfo() {
        mCafeInfo = null;
    }

    public Fragment getCafeListFragment() {
        Fragment fg = null;
        // Needs group info to be set first. TYPE_1 and any unlisted type both give the plain app
        // list.
        switch (getGroupInfo().getAppListType()) {
            case TYPE_1:
                fg = new FragAppList();
                break;
            case TYPE_2:
                fg = new FragBookmarkAppList();
                break;
            default:
                fg = new FragAppList();
        }

        return fg;
    }

    /**
     * Replaces the menu with one entry per board, each with the crop-image list style. Enforced
     * boards come first, in the map's iteration order, then the user's saved boards in stored
     * order. When nothing is saved for this cafe, the menu info is left as it was; the store is
     * closed in both cases.
     */
    public void resetMenuInfoAtUserSelected(FragmentActivity act) {
        UserSelectedBoardDoa dao = new UserSelectedBoardDoa(act);

        if (dao.getBoardSelectedCount(mCafeInfo.getIdx()) > 0) {
            ArrayList<BeanMenu> menuList = new ArrayList<BeanMenu>();
            // The singleton's cafe info is this instance's mCafeInfo, so this walks the same map
            // used below.
            for (Map.Entry<Long, BeanBoard> boardInfoEntry : BuilderDao.getInstance().getCafeInfo().getBoardInfoMap().entrySet()) {
                BeanBoard boardInfo = boardInfoEntry.getValue();
                if (boardInfo.isEnforcement()) {
                    BeanMenu menu = new BeanMenu();
                    menu.setBoardIdx(boardInfo.getBoardIdx());
                    menu.setStyle(FandomConstant.BOARD_STYLE_TYPE.CROPIMAGE_LIST_TYPE);
                    // Looking up the board's own index returns this same board, so the name is
                    // boardInfo's.
                    menu.setName(mCafeInfo.getBoardInfoMap().get(boardInfo.getBoardIdx()).getName());
                    menuList.add(menu);
                }
            }

            List<BeanBoardWithUserSelected> boardIdxList = dao.selectBoardList(mCafeInfo.getIdx());

            if (boardIdxList != null) {
                for (BeanBoardWithUserSelected boardSelected : boardIdxList) {
                    // Saved boards missing from the cafe map are skipped, and enforced ones are
                    // skipped because the first loop already added them. Example: enforced boards
                    // 1 and 2, saved 2 and 5 with 5 not enforced, give menus 1, 2, 5.
                    if (mCafeInfo.getBoardInfoMap().get(boardSelected.getBoardIdx()) != null && !mCafeInfo.getBoardInfoMap().get(boardSelected.getBoardIdx()).isEnforcement()) {
                        BeanMenu menu = new BeanMenu();
                        menu.setBoardIdx(boardSelected.getBoardIdx());
                        menu.setStyle(FandomConstant.BOARD_STYLE_TYPE.CROPIMAGE_LIST_TYPE);
                        menu.setName(mCafeInfo.getBoardInfoMap().get(boardSelected.getBoardIdx()).getName());
                        menuList.add(menu);
                    }
                }
            }

            mCafeInfo.setMenuInfo(menuList);
        }
        dao.close();
    }

    /**
     * SLIDE gives the slide menu and any other style gives the tab menu. The callback receives
     * that fragment, on the calling thread or on a background thread depending on the cafe.
     */
    public void getMenuFragment(final FragmentActivity act, final MenuInitializeSuccess callBack) throws Exception {
        if (mCafeInfo == null) {
            Util.showStackTrace("appInfo is null", true);
            throw new Exception();
        }

        Fragment fg = null;
        switch (mCafeInfo.getMenuStyle()) {
            case SLIDE:
                fg = new FragMenuStyleSlide();
                break;
            default:
                fg = new FragMenuStyleTab();
        }

        final Fragment menuFrag = fg;

        if (!mCafeInfo.isUserDefinitionBoard()) {
            // Cafes without user-defined boards skip the selection store and continue at once on
            // the caller's thread.
            callBack.onReadyToGoApp(menuFrag);
        } else {
            // userSelected Menu List
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UserSelectedBoardDoa dao = new UserSelectedBoardDoa(act);
                    // With saved selections the menu is rebuilt and the app continues. Without
                    // them the dialog is shown, and the callback runs only after the dialog's
                    // action callback has rebuilt the menu.
                    if (dao.getBoardSelectedCount(mCafeInfo.getIdx()) > 0) {
                        resetMenuInfoAtUserSelected(act);
                        callBack.onReadyToGoApp(menuFrag);
                    } else {
                        final UserSelectBoardDialog dialog = new UserSelectBoardDialog();
                        dialog.setCancelable(true);
                        UserSelectBoardDialog.showUserSelectBoardDialog(act, new IActionCallBackListener() {
                            @Override
                            public void onActionCallBack() {
                                resetMenuInfoAtUserSelected(act);
                                callBack.onReadyToGoApp(menuFrag);
                            }
                        }, dialog);
                    }

                    // Closed right after the count check; the later rebuild opens its own store,
                    // so it does not rely on this one.
                    dao.close();
                }
            }).start();
        }
    }

    public interface MenuInitializeSuccess {
        void onReadyToGoApp(Fragment fg);
    }

    /**
     * Maps the menu's board indexes to board objects in the same order; an index missing from the
     * map adds null.
     */
    public final ArrayList<BeanBoard> getBoardList(int menuPosition) {
        final ArrayList<BeanBoard> boardList = new ArrayList<>();
        ArrayList<Long> boardIdxList = mCafeInfo.getMenuInfoList().get(menuPosition).getBoardIdxList();
        for (int i = 0; i < boardIdxList.size(); i++) {
            boardList.add(mCafeInfo.getBoardInfoMap().get(boardIdxList.get(i)));
        }
        return boardList;
    }

    public Fragment getBoardFragment(int menuPosition) {
        Fragment fg = null;
        Bundle args = null;

        // 메뉴에 보드가 1개 일때는 게시물 화면으로만 이동한다.
        if (mCafeInfo.getMenuInfoList().get(menuPosition).getBoardIdxList().size() == 1) {
            // Example: a menu holding only board 7 opens board 7's content screen directly, with
            // no board list in between.
            BeanBoard boardInfo = mCafeInfo.getBoardInfoMap().get(mCafeInfo.getMenuInfoList().get(menuPosition).getBoardIdxList().get(0));
            fg = getContentFragment(boardInfo.getBoardIdx(), boardInfo.getCtStyle());
        } else {
            final ArrayList<BeanBoard> boardList = getInstance().getBoardList(menuPosition);
            args = new Bundle();
            args.putParcelableArrayList("BOARD_PARCELABLE", boardList);
            // The style enum is passed as its int value, and the same style picks the fragment
            // class below.
            args.putInt("BOARD_STYLE", mCafeInfo.getMenuInfoList().get(menuPosition).getStyle().value());
            args.putLong("MENU_IDX", mCafeInfo.getMenuInfoList().get(menuPosition).getMenuIdx());
            switch (mCafeInfo.getMenuInfoList().get(menuPosition).getStyle()) {
                case ORIGINAL_SCALE_IMAGE_TYPE:
                case CROPIMAGE_LIST_TYPE:
                    fg = new FragBoardList();
                    break;
                case CARD_TYPE:
                    fg = new FragBoardWaterflow();
                    break;
                case PORTAL_TYPE:
                    fg = new FragBoardPortal();
                    break;
                default:
                    fg = new FragBoardList();
            }

            fg.setArguments(args);
        }

        return fg;
    }

    /**
     * All three LIST styles and any unlisted style share the plain content list; the board index
     * is the only argument.
     */
    private Fragment getContentFragment(long boardIdx, FandomConstant.CONTENT_STYLE style) {
        Fragment fg = null;
        Bundle args;

        args = new Bundle();
        args.putLong("BOARD_IDX", boardIdx);

        switch (style) {
            case SNS_TYPE1_MEDIUM:
                fg = new FragContentSNS();
                break;
            case LIST_TYPE1_MEDIUM:
            case LIST_TYPE2_MEDIUM:
            case LIST_TYPE3_MEDIUM:
                fg = new FragContentList();
                break;
            case COVERFLOW_TYPE1_MEDIUM:
                fg = new FragContentCoverflow();
                break;
            case SCHEDULE_TYPE1_MEDIUM:
                fg = new FragScheduleList();
                break;
            case SNS_TYPE2_MEDIUM:
                fg = new FragContentWaterflow();
                break;
            case CREEP_TYPE1_MEDIUM:
                fg = new FragContentCreep();
                break;
            case EVENT_TYPE1_MEDIUM:
                fg = new FragEventList();
                break;
            default:
                fg = new FragContentList();
        }
        fg.setArguments(args);

        return fg;
    }

    public void actionBoardClick(final BeanBoard boardInfo, final Context context, final FragmentManager fm) {
        // Permission values below NOT_JOIN_MEMBER need a logged-in, approved member; equal or
        // higher values skip every check. A smaller value is stricter: with permission 2, a user
        // at level 3 is refused and a user at level 2 gets in.
        if (boardInfo.getReadPermission().value() < FandomConstant.USER_LEVEL.NOT_JOIN_MEMBER.value()) {
            if (!LoginStatusInfo.getInstance(context).isLogin()) {
                final LoginDialog dialog = LoginDialog.getInstance();
                dialog.setLoginCallBack(new LoginDialog.LoginCallBackListener() {
                    @Override
                    public void loginResult(int code, String msg) {
                        switch (code) {
                            case FandomAPI.RESULT_CODE_SUCCESS:
                                // A successful login reruns this method, so the approval and level
                                // checks are applied to the new login state; any other result code
                                // leaves the board closed.
                                BuilderDao.getInstance().actionBoardClick(boardInfo, context, fm);
                                break;
                            default:
                                break;
                        }
                    }
                });

                dialog.show(fm, dialog.getClass().getName());
                return;
            } else if (LoginStatusInfo.getInstance(context).getApprovalState() && !LoginStatusInfo.getInstance(context).getUserApproval()) {
                CommonDialog.showAlert(context, context.getResources().getString(R.string.join_standby));
                return;
            } else if (boardInfo.getReadPermission().value() < LoginStatusInfo.getInstance(context).getUserLevel().value()) {
                CommonDialog.showAlert(context, context.getResources().getString(R.string.no_permission));
                return;
            }
        }

        Fragment ctFrag = BuilderDao.getInstance().getContentFragment(boardInfo.getBoardIdx(), boardInfo.getCtStyle());

        FragmentTransaction ft = fm.beginTransaction();
        // The content is added over menuContainer and pushed on the back stack, both tagged with
        // the board index, so Back removes it.
        ft.add(R.id.menuContainer, ctFrag, Long.toString(boardInfo.getBoardIdx()));
        ft.addToBackStack(Long.toString(boardInfo.getBoardIdx()));
        ft.commit();

        // Announces the opened board inside the app through a local broadcast carrying its index.
        Intent intent = new Intent("i2l.app.fandom.BROADCAST_BOARD_CLICK");
        intent.putExtra("BOARD_IDX", boardInfo.getBoardIdx());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void actionContentsDetail(final Activity act, final BeanContent contents) {
        // Only contents with a positive index open the detail screen; otherwise a stack trace is
        // logged and nothing opens.
        if (contents != null && contents.getIdx() > 0) {
            Intent intent = new Intent(act, ActContentsDetail.class);
            intent.putExtra("CONTENT_PARCELABLE", contents);
            act.startActivity(intent);
        } else {
            Util.showStackTrace("contentes is null", true);
        }
    }

    /**
     * Passes only the index, which is not checked, unlike the overload that takes the content
     * object.
     */
    public void actionContentsDetail(final Activity act, final long ctIdx) {
        Intent intent = new Intent(act, ActContentsDetail.class);
        intent.putExtra("CONTENTS_IDX", ctIdx);
        act.startActivity(intent);
    }
}
