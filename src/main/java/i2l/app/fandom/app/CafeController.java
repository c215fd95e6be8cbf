/*
 * Coordinates the cafe list, the bookmark list, and opening a cafe for a FragmentActivity. The
 * list tasks must be set up with the set methods before the excute methods run; otherwise the
 * excute methods throw. Opening a cafe fetches its info through AppInfoAPITask, and startCafe then
 * applies three gates in order: login, join approval, and waiting for approval. When a gate
 * blocks, it shows its own dialog and the flow stops there. A successful login or join re-enters
 * startCafe, and once every gate passes, the cafe's menu fragment is shown in
 * R.id.fragmentContainer.
 */
package i2l.app.fandom.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import common.lib.utility.CommonDialog;
import common.lib.utility.JSONParser;
import common.lib.utility.Util;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.api.FandomAPI;
import i2l.app.fandom.bean.BeanCafe;
import i2l.app.fandom.bean.BeanCafeBookmark;
import i2l.app.fandom.bean.BeanCafeInfo;
import i2l.app.fandom.dao.BookmarkCafeDao;
import i2l.app.fandom.dao.LoginStatusInfo;
import i2l.app.fandom.listener.IAPIListener;
import i2l.app.fandom.listener.IAPITaskListener;
import i2l.app.fandom.login.LoginDialog;
import i2l.app.fandom.menu.FragCafeHome;
import i2l.app.fandom.widget.OkPopupDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class CafeController {
    private FragmentActivity act;
    private AppListAsyncTask mAppListTask;
    private BookmarkAppListAsyncTask mBookmarkListTask;

    public CafeController(FragmentActivity activity) {
        this.act = activity;
    }

    /**
     * Creates the task only the first time; any listener passed on a later call is ignored.
     */
    public void setCafeListTask(IAPITaskListener<BeanCafe> listener) {
        if (mAppListTask == null) {
            mAppListTask = new AppListAsyncTask(act.getApplicationContext(), listener);
        }
    }

    /**
     * Throws when Util.IsEmpty returns "" for the keyword. An existing task is reused with its
     * paging reset, and in that case the listener argument is not used.
     */
    public void setSearchCafeListTask(IAPITaskListener<BeanCafe> listener, String keyword) throws Exception {
        if (Util.IsEmpty(keyword).equals("")) {
            throw new Exception();
        }

        if (mAppListTask == null) {
            mAppListTask = new AppListAsyncTask(act.getApplicationContext(), listener);
        } else {
            mAppListTask.resetValues();
        }

        mAppListTask.setKeyword(keyword);
    }

    /**
     * Creates a new task on every call, replacing any earlier one.
     */
    public void setBookmarkCafeListTask(IAPITaskListener<BeanCafeBookmark> listener, BookmarkCafeDao dao) {
        mBookmarkListTask = new BookmarkAppListAsyncTask(act.getApplicationContext(), listener, dao);
    }

    /**
     * Continues paging from where the last successful run stopped.
     */
    public void excuteCafeListTask() throws Exception {
        if (mAppListTask == null) {
            Util.showStackTrace("call setCafeListTask before excuteCafeListTask", true);
            throw new Exception();
        }

        excuteCafeListTask(false);
    }

    /**
     * Pass true to restart from the first page and clear the accumulated list.
     */
    public void excuteCafeListTask(boolean setInitValue) throws Exception {
        if (mAppListTask == null) {
            Util.showStackTrace("call setCafeListTask before excuteCafeListTask", true);
            throw new Exception();
        }

        if (setInitValue) {
            mAppListTask.resetValues();
        }

        mAppListTask.excuteAppListTask();
    }

    public void excuteBookmarkCafeListTask() throws Exception {
        if (mBookmarkListTask == null) {
            Util.showStackTrace("call setBookmarkCafeListTask before excuteBookmarkCafeListTask", true);
            throw new Exception();
        }

        mBookmarkListTask.excuteBookmarkAppListTask();
    }

    /**
     * Requires setCafeListTask or setSearchCafeListTask to have run; the same holds for the
     * bookmark getter with setBookmarkCafeListTask.
     */
    public ArrayList<BeanCafe> getCafeList() {
        return mAppListTask.getAppList();
    }

    public ArrayList<BeanCafeBookmark> getBookmarkCafeList() {
        return mBookmarkListTask.getAppList();
    }

    /**
     * Returns false while a page is loading or before a task exists, which keeps scroll-driven
     * loads from overlapping.
     */
    public boolean isMoreCafeList() {
        return (mAppListTask != null) ? !mAppListTask.isRunningTask() && mAppListTask.isMorePage() : false;
    }

    /**
     * The position indexes the current accumulated list; only the cafe idx is passed to the task.
     */
    public void startCafe(int selectCafePosition) {
        AppInfoAPITask task = new AppInfoAPITask();
        task.execute(getCafeList().get(selectCafePosition).getIdx());
    }

    public void startCafeFromBookmark(int selectBookmarkPosition) {
        AppInfoAPITask task = new AppInfoAPITask();
        task.execute(getBookmarkCafeList().get(selectBookmarkPosition).getIdx());
    }

    /**
     * myApprovalLoad is true only when called from AppInfoAPITask. In that case the user's
     * approval state and level from the fresh info are stored before the gates read them.
     * Re-entries from the dialogs pass false.
     */
    public void startCafe(final BeanCafeInfo appInfo, boolean myApprovalLoad) {
        if (myApprovalLoad) {
            setMyApprovalInfo(appInfo);
        }

        // Each gate shows its own dialog when it returns true, so the blocked branches here do
        // nothing.
        if (needLogin(appInfo)) {

        } else {
            if (needApproval(appInfo)) {

            } else {
                if (wattingApproval(appInfo)) {

                } else {
                    // The cafe info is stored in BuilderDao before the menu fragment is requested.
                    BuilderDao.getInstance().setCafeInfo(appInfo);
                    // 앱 구동 가능
                    try {
                        BuilderDao.getInstance().getMenuFragment(act, new BuilderDao.MenuInitializeSuccess() {
                            @Override
                            public void onReadyToGoApp(Fragment menuFrag) {
                                FragmentTransaction ft = act.getSupportFragmentManager().beginTransaction();
                                // A group app adds the menu on top and puts it on the back stack,
                                // so Back returns to the previous screen. Otherwise the menu
                                // replaces the container without a back stack entry.
                                if (BuilderDao.getInstance().isGroupApp()) {
                                    ft.add(R.id.fragmentContainer, menuFrag, FragCafeHome.class.getName());
                                    ft.addToBackStack(FragCafeHome.class.getName());
                                } else {
                                    ft.replace(R.id.fragmentContainer, menuFrag, FragCafeHome.class.getName());
                                }
                                ft.commit();

                                // Sent after the commit, so receivers in this process learn that
                                // the cafe screen has opened.
                                Intent intent = new Intent("i2l.app.fandom.CAFE_JOIN_UI");
                                LocalBroadcastManager.getInstance(act).sendBroadcast(intent);

                            }
                        });
                    } catch (Exception e) {
                        // If getMenuFragment throws, the cafe is not opened and only a stack trace
                        // is printed.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Copies the approval state, approval flag, and member level into LoginStatusInfo.
     */
    private void setMyApprovalInfo(BeanCafeInfo appInfo) {
        LoginStatusInfo.getInstance(act.getApplicationContext()).setUserCafeInfo(appInfo.isMyApprovalState(),
                appInfo.isMyApproval(), appInfo.getMyLevel());
    }


    /**
     * Approval is required and the user is not yet approved, so an informational popup is shown
     * and true is returned.
     */
    private boolean wattingApproval(BeanCafeInfo appInfo) {
        boolean ret = false;
        if (appInfo.isApprovalRequired() && !LoginStatusInfo.getInstance(act.getApplicationContext()).getUserApproval()) {
            ret = true;
            OkPopupDialog dialog = OkPopupDialog.getInstance(act.getResources().getString(R.string.wating_join), null);
            dialog.show(act.getSupportFragmentManager(), dialog.getClass().getName());
        }
        return ret;
    }

    /**
     * 승인 상태 확인(2. 가입 승인 했었는지 여부를 판단해서 예 일시 가입 팝업 띄우지 않고 넘어감.)
     */
    private boolean needApproval(final BeanCafeInfo appInfo) {
        // When approval is required and the stored approval state is false, shows the join
        // confirmation dialog and returns true.
        boolean ret = false;
        if (appInfo.isApprovalRequired() && !LoginStatusInfo.getInstance(act.getApplicationContext()).getApprovalState()) {
            ret = true;

            new AlertDialog.Builder(act)
                    .setTitle(R.string.alert_join)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // cafeMember is called on a new thread. Showing and hiding the dim
                            // dialog is posted through runOnUiThread because UI calls must run on
                            // the main thread.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    act.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonDialog.showDimTransparentDialog(act, true);
                                        }
                                    });

                                    FandomAPI.getInstance(act.getApplicationContext()).cafeMember(true, appInfo.getIdx(), new IAPIListener() {
                                        @Override
                                        public void onFail(int failCode, final String msg) {
                                            act.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CommonDialog.showDimTransparentDialog(act, false);
                                                    CommonDialog.showAlert(act, msg);
                                                }
                                            });

                                        }

                                        @Override
                                        public void onComplete() {
                                            act.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CommonDialog.showDimTransparentDialog(act, false);
                                                    // After a successful join, the flow re-enters the
                                                    // gates with the same info.
                                                    startCafe(appInfo, false);
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                            thread.start();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only closes the dialog, and the cafe stays closed.
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        return ret;
    }

    private boolean needLogin(final BeanCafeInfo appInfo) {
        boolean ret = false;
        // 로그인 상태 확인
        if (appInfo.isLoginRequired() && !LoginStatusInfo.getInstance(act.getApplicationContext()).isLogin()) {
            // Login is required and the user is not logged in, so a LoginDialog for this cafe idx
            // is shown.
            ret = true;
            LoginDialog dialog = LoginDialog.getInstance(appInfo.getIdx());
            dialog.setLoginCallBack(new LoginDialog.LoginCallBackListener() {
                @Override
                public void loginResult(int state, final String msg) {
                    switch (state) {
                        // Only a successful login re-enters startCafe; any other state leaves the
                        // cafe closed.
                        case FandomAPI.RESULT_CODE_SUCCESS:
                            startCafe(appInfo, false);
                            break;
                        default:
                            break;

                    }
                }
            });
            dialog.show(act.getSupportFragmentManager(), dialog.getClass().getName());
        }
        return ret;
    }

    /**
     * params[0] is the cafe idx. The info request runs in the background while the dim dialog
     * covers the screen.
     */
    private class AppInfoAPITask extends AsyncTask<Long, Long, Boolean> {
        String response = null;
        BeanCafeInfo appInfo;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonDialog.showDimTransparentDialog(act, true);
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            boolean ret = false;
            response = FandomAPI.getInstance(act.getApplicationContext()).requestCafeInfo(params[0], false);
            if (FandomAPI.getInstance(act.getApplicationContext()).isSuccessAPI(response)) {
                ret = true;
                JSONObject jobject = JSONParser.getJSONObject(response);
                // The cafe info is parsed from the "body" object of the response.
                jobject = JSONParser.getJSONObject(jobject, "body");
                appInfo = new BeanCafeInfo(jobject);

            }

            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The dim dialog is hidden before either branch, so it is dismissed on both success
            // and failure.
            CommonDialog.showDimTransparentDialog(act, false);
            if (result) {
                startCafe(appInfo, true);
            } else {
                // On failure, a toast shows the server's result message extracted from the raw
                // response.
                Toast.makeText(act, FandomAPI.getInstance(act).getResultMsg(response), Toast.LENGTH_SHORT).show();
            }

        }
    }

}
