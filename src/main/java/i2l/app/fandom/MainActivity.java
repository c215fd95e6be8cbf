/*
 * Runs the launch screen: it optionally shows a first-run guideline dialog, then checks
 * permissions and mobile-data consent before starting InitializationTask. The task parses the
 * group info from requestGroupInfo(true) on the UI thread, which can start an IntroScheduler that
 * plays intro images, and then requests group info again in the background. It also fetches cafe
 * info for non-group apps and prefetches a banner image. Navigation waits for both the API result
 * and the scheduler, coordinated through mApiState and mCanceled, and ends by launching the
 * slide-menu activity and finishing this one. Back and destroy cancel both the task and the
 * scheduler.
 */
package i2l.app.fandom;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import common.lib.db.UrlDBManager;
import common.lib.http.HttpRequest;
import common.lib.receiver.NetworkReceiver;
import common.lib.utility.CommonDialog;
import common.lib.utility.JSONParser;
import common.lib.utility.PermissionCheck;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;
import common.lib.widget.WebImage;

import i2l.app.fandom.api.FandomAPI;
import i2l.app.fandom.api.GCMConnector;
import i2l.app.fandom.bean.BeanBanner;
import i2l.app.fandom.bean.BeanStartup;
import i2l.app.fandom.bean.BeanThumbnail;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.controller.IntroDownloader;
import i2l.app.fandom.controller.IntroScheduler;
import i2l.app.fandom.dao.IntroImageDao;
import i2l.app.fandom.dao.SharedPrefAppInfo;
import i2l.app.fandom.listener.IActionCallBackListener;
import i2l.app.fandom.navi.ActNaviStyleSlideMenu;
import i2l.app.fandom.widget.IntroGuidelineDialog;

import java.util.ArrayList;
import common.lib.CommonConstant;

public class MainActivity extends FragmentActivity {

    /**
     * Shows the intro image. It falls back to the bundled startup drawable when no intro schedule
     * runs.
     */
    private WebImage mWebImgIntro;
    private InitializationTask mInitializationTask;

    /**
     * Plays scheduled intro images. It is non-null only while a schedule from the group info is
     * active, and every cancel path nulls it.
     */
    private IntroScheduler mIntroScheduler = null;
    /**
     * Set in onPostExecute once the background request has finished without cancellation. The
     * scheduler callback reads it to decide whether it may navigate.
     */
    private boolean mApiState = false;
    /**
     * Set only by onBackPressed. It stops both the scheduler callback and onPostExecute from
     * navigating after the user leaves.
     */
    private boolean mCanceled = false;

    /**
     * Created on the main thread, so the Runnables posted through it touch the dialog on the UI
     * thread.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mWebImgIntro = (WebImage) findViewById(R.id.webImgIntro);

        mHandler = new Handler();
        NetworkReceiver.checkNetwork(getApplicationContext());

        // The guideline appears only when the first-run flag is set and the show_guideline string
        // resource is exactly "true". The flag is cleared before the dialog shows, so later
        // launches skip it, and initialization then runs from the dialog callback instead of
        // directly.
        if (SharedPrefAppInfo.getInstance(getApplicationContext()).getFirstBegan() &&
                getResources().getString(R.string.show_guideline).equals("true")) {

            SharedPrefAppInfo.getInstance(getApplicationContext()).setFirstBeginApp();
            IntroGuidelineDialog dialog = IntroGuidelineDialog.getInstance(new IActionCallBackListener() {
                @Override
                public void onActionCallBack() {
                    initialize();
                }
            });
            dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
        } else {
            initialize();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Play Services is rechecked on every resume. An unrecoverable result finishes the
        // activity from inside checkPlayServices.
        checkPlayServices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling with true may interrupt the background request. AsyncTask then calls
        // onCancelled instead of onPostExecute, so no navigation follows a destroyed activity.
        if (mInitializationTask != null) {
            mInitializationTask.cancel(true);
            mInitializationTask = null;
        }

        if (mIntroScheduler != null) {
            mIntroScheduler.cancelScheduler();
            mIntroScheduler = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                final String[] permission, final int[] grantResults) {

        switch (requestCode) {
            // Request code MY_PERMISSION_ALL expects two permissions, and both must be granted. Otherwise the
            // activity closes.
            case CommonConstant.MY_PERMISSION_ALL:
                // The length check covers the empty result arrays the platform delivers when a
                // permission request is interrupted; such a result counts as a denial and closes
                // the activity.
                if (grantResults.length >= 2 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    initialize();
                } else {
                    Toast.makeText(this, R.string.permission_diney, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;

            default:
                break;
        }
    }

    private void initialize() {
        // Work starts only when PermissionCheck.checkAllPermission returns false. Otherwise this
        // method runs again from onRequestPermissionsResult once both permissions are granted.
        if (!PermissionCheck.checkAllPermission(this)) {
            // The mobile-data warning appears only when the user's notification preference is on
            // and NetworkReceiver.NETWORK_MOBILE is set. NETWORK_MOBILE is a static flag read
            // after checkNetwork ran in onCreate. OK starts the task, and Cancel closes the
            // activity without a transition animation.
            if (SharedPrefAppInfo.getInstance(getApplicationContext()).getNotificationNetwork() &&
                    NetworkReceiver.NETWORK_MOBILE) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.alert_mobile_network_title)
                        .setMessage(R.string.alert_mobile_network_desc)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mInitializationTask = new InitializationTask();
                                mInitializationTask.execute();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                                overridePendingTransition(0, 0);
                            }
                        })
                        .show();
            } else {
                mInitializationTask = new InitializationTask();
                mInitializationTask.execute();
            }
        }
    }

    /**
     * 내부 UI 스타일 분기
     */
    @SuppressLint("CommitTransaction")
    private void startActNaviStyle() {
        // Called from either the scheduler callback or onPostExecute, whichever completes the pair
        // second. By then the group info from the background request is in BuilderDao.
        downloadNewIntroData();

        if (checkPlayServices()) {
            String regId = GCMConnector.getRegistrationArn(getApplicationContext());
            // An empty ARN means the device was never registered or the app version changed since
            // registration, so GCM registration runs again without the push-notify flag.
            if (regId.isEmpty()) {
                GCMConnector.registerGCMServer(getApplicationContext(), false);
            }
        } else {
            Util.showStackTrace("No valid Google Play Services APK found.", true);
        }

        Intent intent;
        // Every navigation style, including any value other than SLIDE, reaches the default branch
        // and opens ActNaviStyleSlideMenu.
        switch (BuilderDao.getInstance().getGroupInfo().getNaviStyle()) {
            case SLIDE:
            default:
                intent = new Intent(getApplicationContext(), ActNaviStyleSlideMenu.class);
                break;
        }
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void downloadNewIntroData() {
        // Hands the startup list to the IntroDownloader service so intro images for later launches
        // are fetched outside this activity.
        ArrayList<BeanStartup> startupList = BuilderDao.getInstance().getGroupInfo().getStartupList();

        Intent intent = new Intent(this, IntroDownloader.class);
        intent.putParcelableArrayListExtra("STARTUP_INFO", startupList);
        startService(intent);
    }

    /**
     * Runs on the AsyncTask worker thread from doInBackground, so the database read and HTTP
     * request do not block the UI.
     */
    private void downloadBannerImage() {
        if (BuilderDao.getInstance().getGroupInfo().getBannerList() != null) {
            // Only the first banner entry is used. Its thumbnail closest to the screen width is
            // chosen by FandomUtil.getSimilarSizeWithView.
            ArrayList<BeanThumbnail> urlList = ((BeanBanner) BuilderDao.getInstance().getGroupInfo().
                    getBannerList().get(0)).getUrlList();

            BeanThumbnail thumb = FandomUtil.getSimilarSizeWithView(urlList,
                    SystemUtil.getScreenWidth(getApplicationContext()));

            if (thumb != null) {
                UrlDBManager db = new UrlDBManager(getApplicationContext());
                java.io.InputStream bytes = db.getStream(thumb.getUrl());
                // A null stream means the URL is not in UrlDBManager, so the image is requested.
                // When it is present, the stream is only opened to test for it and is closed at
                // once.
                if (bytes == null) {
                    HttpRequest.getString(getApplicationContext(), thumb.getUrl(),
                            HttpRequest.Method.GET, null, true, true);
                } else {
                    try {
                        bytes.close();
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Returns true only for ConnectionResult.SUCCESS. Both failure branches return false: one
        // shows the recoverable-error dialog, and the other finishes the activity.
        boolean b = true;

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 900).show();
            } else {
                Util.showStackTrace("This device is not supported.", true);
                finish();
            }
            b = false;
        }
        return b;
    }

    @Override
    public void onBackPressed() {
        // mCanceled is set before cancelling, so a scheduler callback already on its way sees it
        // and does not navigate.
        mCanceled = true;

        if (mInitializationTask != null) {
            mInitializationTask.cancel(true);
            mInitializationTask = null;
        }

        if (mIntroScheduler != null) {
            mIntroScheduler.cancelScheduler();
            mIntroScheduler = null;
        }

        super.onBackPressed();
    }

    public class InitializationTask extends AsyncTask<String, Void, Boolean> {
        // http 결과 값 캐싱
        String response = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the UI thread before doInBackground, so this first
            // requestGroupInfo(true) result decides at once whether intro images play while the
            // second request runs.
            response = FandomAPI.getInstance(getApplicationContext()).requestGroupInfo(true);
            boolean isIntroState = false;

            // 응답 값이 유효할 경우 Json Parsing 작업
            if (JSONParser.getJSONObject(response) != null) {
                try {
                    // Storing the group info here lets the startup list be read immediately. Any
                    // parsing exception is caught below, and the static startup image is used
                    // instead.
                    BuilderDao.getInstance().setGroupInfo(response);

                    if (BuilderDao.getInstance().getGroupInfo().getStartupList() != null) {
                        isIntroState = true;

                        // 날짜가 지난 데이터 삭제 후 새로운 이벤트를 셋팅한다.
                        IntroImageDao.getInstance(getApplicationContext()).removeTodayPastDate();

                        ArrayList<BeanStartup> startupList = BuilderDao.getInstance().
                                getGroupInfo().getStartupList();

                        // Traced order 1: if the scheduler finishes first, mApiState is still
                        // false, so this callback only shows the dim dialog. onPostExecute later
                        // hides the dialog and navigates because the scheduler state is DONE.
                        // Traced order 2: if the API finishes first, onPostExecute sets mApiState
                        // and waits, and this callback navigates.
                        mIntroScheduler = new IntroScheduler(getApplicationContext(),
                                startupList, new IntroScheduler.CallbackIntro() {
                            @Override
                            public void onSchedulerDone() {
                                if (mApiState && !mCanceled) {
                                    startActNaviStyle();
                                } else {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonDialog.showDimTransparentDialog(MainActivity.this, true);
                                        }
                                    });
                                }
                            }
                        }, getSupportFragmentManager());
                        mIntroScheduler.executeIntroImageSchedule();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reached when the response is not JSON, has no startup list, or threw while parsing.
            // The static image and the dim dialog show until onPostExecute dismisses the dialog.
            if (!isIntroState) {
                mWebImgIntro.setImageResource(R.drawable.startup);
                CommonDialog.showDimTransparentDialog(MainActivity.this, true);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Overwrites the cached response from onPreExecute. After this, response always holds
            // the last server reply, which onPostExecute uses for its error toast.
            response = FandomAPI.getInstance(getApplicationContext()).requestGroupInfo(false);
            Boolean state = false;

            if (FandomAPI.getInstance(getApplicationContext()).isSuccessAPI(response)) {
                try {
                    BuilderDao.getInstance().setGroupInfo(response);
                } catch (Exception e) {
                    Util.showStackTrace(e.getMessage(), true);
                    return state;
                }

                // Non-group apps also need cafe info; a failed cafe request fails the whole task.
                // The -1L argument is passed through as given.
                if (!BuilderDao.getInstance().isGroupApp()) {
                    response = FandomAPI.getInstance(getApplicationContext()).
                            requestCafeInfo(-1L, false);

                    if (FandomAPI.getInstance(getApplicationContext()).isSuccessAPI(response)) {
                        BuilderDao.getInstance().setCafeInfo(response);
                    } else {
                        return state;
                    }
                }

                // The banner is prefetched only after group info, and cafe info where needed,
                // succeeded, so state becomes true only on the full success path.
                downloadBannerImage();
                state = true;
            }

            return state;
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after cancel(true), so the scheduler is stopped here
            // rather than left running.
            if (mIntroScheduler != null) {
                mIntroScheduler.cancelScheduler();
                mIntroScheduler = null;
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Dismisses the dim dialog that onPreExecute or the scheduler callback may have shown,
            // whatever the result.
            CommonDialog.showDimTransparentDialog(MainActivity.this, false);

            if (!mCanceled) {
                // mApiState is set even on failure. On failure, though, the scheduler is cancelled
                // and cleared just below.
                mApiState = true;

                if (result) {
                    // A null scheduler means no intro is playing, so navigation is immediate. A
                    // running scheduler defers navigation to its onSchedulerDone callback.
                    if (mIntroScheduler == null ||
                            mIntroScheduler.getState() == IntroScheduler.INTRO_STATUS.DONE) {
                        startActNaviStyle();
                    }
                } else {
                    // The toast text comes from the last reply, which is the cafe-info reply if
                    // that request failed. A null reply produces no toast, and the activity stays
                    // on the intro screen.
                    if (response != null) {
                        Toast.makeText(MainActivity.this, FandomAPI.getInstance(getApplicationContext()).
                                getResultMsg(response), Toast.LENGTH_LONG).show();
                    }

                    if (mIntroScheduler != null) {
                        mIntroScheduler.cancelScheduler();
                        mIntroScheduler = null;
                    }
                }
            }
            // Cleared on every path, so onDestroy and onBackPressed do not cancel a finished task.
            mInitializationTask = null;
        }
    }
}
