/*
 * Shows the signed-in user's profile (thumbnail over a blurred copy of itself, nickname, email,
 * about text, app version) and lets the user edit it. Nickname, password and about edits open
 * fragments into layoutContainer on the back stack, and while any is stacked the Save label
 * forwards taps to the topmost fragment through IModifyProfileListener. A new thumbnail goes
 * through gallery pick or camera capture, then a crop into crop.jpg, then a binding to
 * HttpFileUploadService, whose connection starts the upload and whose callbacks update the screen
 * and unbind. mCurrentPhotoPath carries the image path between these steps and is kept in the
 * saved state, so it survives recreation while another activity is in front. A local
 * VALID_LOGIN_UI broadcast refreshes nickname and about, and a finished upload sends that
 * broadcast itself.
 */
package i2l.app.fandom.navi;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.lib.http.HttpFileUploadItem;
import common.lib.http.HttpFileUploadService;
import common.lib.http.HttpFileUploadServiceInterface;
import common.lib.utility.CommonDialog;
import common.lib.utility.FileManager;
import common.lib.utility.ImageUtil;
import common.lib.utility.JSONParser;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;
import common.lib.widget.WebImage;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.api.FandomAPI;
import i2l.app.fandom.dao.LoginStatusInfo;
import i2l.app.fandom.listener.IModifyProfileListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class ActModifyProfile extends FragmentActivity implements HttpFileUploadServiceInterface {

    private RelativeLayout layoutNavi;
    private TextView      txtTitle;
    private ImageView     btnBack;
    private TextView      txtSave;
    private FrameLayout   layoutProfile;
    private ImageView     imgProfileBg;
    private WebImage      imgUserThumb;
    private ImageView     btnModifyThumb;
    private TextView      txtUserId;
    private TextView      txtUserEmail;
    private TextView      txtNickname;
    private TextView      txtPassword;
    private RelativeLayout layoutModifyNickname;
    private RelativeLayout layoutModifyPassword;
    private RelativeLayout layoutModifyProfile;
    private TextView      txtProfile;
    private TextView      txtVersion;

    /**
     * Colour strings for Color.parseColor, taken from the saved state on recreation, otherwise
     * from cafe info or group info in onCreate.
     */
    private String mNaviColor;
    private String mNaviTxtColor;

    private BroadcastReceiver mReceiver = null;

    /**
     * Non-null only between onServiceConnected and unbindUploadService; mBound holds what
     * bindService returned.
     */
    private HttpFileUploadService mUploadService;
    private boolean mBound;
    /**
     * Holds the camera target path before capture, then the crop file path after cropping;
     * onServiceConnected uploads whatever path it holds at that moment.
     */
    private String                mCurrentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.log("onCreate");
        setContentView(R.layout.modify_profile);

        layoutNavi = (RelativeLayout) findViewById(R.id.layoutNavi);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        txtSave = (TextView) findViewById(R.id.txtSave);
        layoutProfile = (FrameLayout) findViewById(R.id.layoutProfile);
        imgProfileBg = (ImageView) findViewById(R.id.imgProfileBg);
        imgUserThumb = (WebImage) findViewById(R.id.imgUserThumb);
        btnModifyThumb = (ImageView) findViewById(R.id.btnModifyThumb);
        txtUserId = (TextView) findViewById(R.id.txtUserId);
        txtUserEmail = (TextView) findViewById(R.id.txtUserEmail);
        layoutModifyNickname = (RelativeLayout) findViewById(R.id.layoutModifyNickname);
        txtNickname = (TextView) findViewById(R.id.txtNickname);
        layoutModifyPassword = (RelativeLayout) findViewById(R.id.layoutModifyPassword);
        txtPassword = (TextView) findViewById(R.id.txtPassword);
        layoutModifyProfile = (RelativeLayout) findViewById(R.id.layoutModifyProfile);
        txtProfile = (TextView) findViewById(R.id.txtProfile);
        txtVersion = (TextView) findViewById(R.id.txtVersion);

        registerMainReceiver();

        // Waits for the first pre-draw pass in which layoutProfile has a real height, then gives
        // the background image the full width and that height. Returning true while the height is
        // zero lets drawing go on and keeps the listener. Returning false skips the draw pass that
        // has the old size, and removing the listener makes the resize happen once.
        ViewTreeObserver vto = layoutProfile.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onPreDraw() {
                if (layoutProfile.getHeight() <= 0) {
                    return true;
                }

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, layoutProfile.getHeight());
                imgProfileBg.setLayoutParams(params);
                layoutProfile.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        setUserThumbnail();

        // A recreated activity takes its colours and photo path from the bundle instead of reading
        // BuilderDao again.
        if (savedInstanceState != null) {
            mNaviColor = savedInstanceState.getString("NAVI_COLOR");
            mNaviTxtColor = savedInstanceState.getString("NAVI_TXT_COLOR");
            mCurrentPhotoPath = savedInstanceState.getString("CURRENT_PHOTO_PATH");

        } else {
            // Cafe colours are used only when cafe info exists and its navi colour is not empty;
            // otherwise the group's app colours apply.
            if (BuilderDao.getInstance().getCafeInfo() != null && BuilderDao.getInstance().getCafeInfo().getNaviColor().equals("") == false) {
                mNaviColor = BuilderDao.getInstance().getCafeInfo().getNaviColor();
                mNaviTxtColor = BuilderDao.getInstance().getCafeInfo().getNaviTxtColor();

            } else {
                mNaviColor = BuilderDao.getInstance().getGroupInfo().getAppColor();
                mNaviTxtColor = BuilderDao.getInstance().getGroupInfo().getAppTxtColor();
            }
        }

        // The navigation bar height is copied only when NAVIGATION_HEIGHT is positive; otherwise
        // the layout's own height stays.
        if (ActNaviStyleSlideMenu.NAVIGATION_HEIGHT > 0) {
            ViewGroup.LayoutParams params = layoutNavi.getLayoutParams();
            params.height = ActNaviStyleSlideMenu.NAVIGATION_HEIGHT;
        }

        layoutNavi.setBackgroundColor(Color.parseColor(mNaviColor));
        txtTitle.setTextColor(Color.parseColor(mNaviTxtColor));
        // Save stays hidden until an edit fragment is on the back stack (see the back stack
        // listener below).
        txtSave.setVisibility(View.INVISIBLE);
        txtUserEmail.setText(LoginStatusInfo.getInstance(getApplicationContext()).getUserEmail());
        setUserNickname();
        setUserAbout();
        txtPassword.setText(getResources().getString(R.string.profile_password_value));
        txtVersion.setText("v" + SystemUtil.getPackageVersionName(getApplicationContext()));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnModifyThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder adb = null;

                // The holo light dialog theme is used from Honeycomb on; older versions use the
                // default builder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    adb = new AlertDialog.Builder(ActModifyProfile.this , AlertDialog.THEME_HOLO_LIGHT);
                } else {
                    adb = new AlertDialog.Builder(ActModifyProfile.this );
                }

                adb.setItems(R.array.modifyThumb, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positions follow R.array.modifyThumb: 0 picks from the gallery, 1
                        // captures with the camera, and any other position does nothing.
                        switch (which) {
                            case 0:
                                SystemUtil.pickPictureIntent(ActModifyProfile.this);
                                break;

                            case 1:
                                try {
                                    File imgFile = FileManager.getInstance(getApplicationContext()).createImageFile();
                                    // The path goes into the field before the camera starts,
                                    // because the REQUEST_TAKE_PICTURE branch of onActivityResult
                                    // reads it from there.
                                    mCurrentPhotoPath = imgFile.getAbsolutePath();

                                    SystemUtil.dispatchTakePictureIntent(ActModifyProfile.this, imgFile);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            default:
                                break;
                        }
                    }
                });

                adb.show();
            }
        });

        layoutModifyNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag and the back stack name are both the class name; the Save handler relies
                // on this to find the fragment from the top back stack entry's name.
                FragModifyNickname fg = new FragModifyNickname();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.layoutContainer, fg, fg.getClass().getName());
                ft.addToBackStack(fg.getClass().getName());
                ft.commit();
            }
        });

        // The password row is shown and clickable only for IN_APP logins; for any other login type
        // it is gone and has no listener.
        if (LoginStatusInfo.getInstance(getApplicationContext()).getLoginType() == LoginStatusInfo.LOGIN_TYPE.IN_APP) {
            layoutModifyPassword.setVisibility(View.VISIBLE);
            layoutModifyPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragModifyPw fg = new FragModifyPw();
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.layoutContainer, fg, fg.getClass().getName());
                    ft.addToBackStack(fg.getClass().getName());
                    ft.commit();
                }
            });

        } else {
            layoutModifyPassword.setVisibility(View.GONE);
        }

        layoutModifyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragModifyAbout fg = new FragModifyAbout();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.layoutContainer, fg, fg.getClass().getName());
                ft.addToBackStack(fg.getClass().getName());
                ft.commit();
            }
        });

        // Runs after every back stack change. With one or more entries Save is shown and gets a
        // new listener; with none Save is hidden. Save looks up the fragment whose tag equals the
        // top entry's name and calls onSaveModify only if that fragment implements
        // IModifyProfileListener.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    txtSave.setVisibility(View.VISIBLE);
                    txtSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentManager fm = getSupportFragmentManager();
                            if (fm.getBackStackEntryCount() > 0) {
                                FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
                                String fragmentName = backEntry.getName();
                                Util.log(fragmentName);
                                Fragment fragment = fm.findFragmentByTag(fragmentName);

                                if (fragment instanceof IModifyProfileListener) {
                                    ((IModifyProfileListener) fragment).onSaveModify();
                                }
                            }
                        }
                    });

                } else {
                    txtSave.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putString("NAVI_COLOR", mNaviColor);
        outState.putString("NAVI_TXT_COLOR", mNaviTxtColor);
        outState.putString("CURRENT_PHOTO_PATH", mCurrentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled pick, capture or crop leaves the
        // state as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SystemUtil.REQUEST_PICK_PICTURE:
                    Uri imgData = data.getData();
                    Util.log(imgData.getPath() + " , " + imgData.getScheme() + " , " + FileManager.getInstance(getApplicationContext()).getPath(imgData));
                    // Both image sources crop into the same crop.jpg file: a gallery image at 320
                    // by 320, a camera photo at 640 by 640.
                    SystemUtil.getCropImage(this, 320, 320, imgData, Uri.fromFile(getCropImageFile()));
                    break;

                case SystemUtil.REQUEST_TAKE_PICTURE:
                    // The captured photo is added to the gallery before it is cropped.
                    SystemUtil.galleryAddPic(getApplicationContext(), mCurrentPhotoPath);
                    Util.log("take photo = " + mCurrentPhotoPath);
                    SystemUtil.getCropImage(this, 640, 640, Uri.fromFile(new File(mCurrentPhotoPath)), Uri.fromFile(getCropImageFile()));
                    break;

                case SystemUtil.REQUEST_CROP_IMAGE:
                    // After cropping, the path points at crop.jpg and the service is bound with
                    // BIND_AUTO_CREATE. The upload starts in onServiceConnected rather than here,
                    // because the service reference only exists once it has connected.
                    mCurrentPhotoPath = getCropImageFile().getAbsolutePath();
                    Util.log("crop photo = " + mCurrentPhotoPath);
                    final Intent uploadServiceIntent = new Intent(this, HttpFileUploadService.class);
                    mBound = bindService(uploadServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
                    break;

                default:
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Upload binding and receiver are released before super.onDestroy, so neither the service
        // nor a broadcast calls back into a destroyed activity.
        unbindUploadService();
        unRegisterMainReceiver();

        super.onDestroy();
    }

    private void setUserNickname() {
        // The nickname appears twice: in the profile header and in the nickname row.
        txtUserId.setText(LoginStatusInfo.getInstance(getApplicationContext()).getUserNickname());
        txtNickname.setText(LoginStatusInfo.getInstance(getApplicationContext()).getUserNickname());
    }

    private void setUserAbout() {
        txtProfile.setText(LoginStatusInfo.getInstance(getApplicationContext()).getUserAbout());
    }

    private void setUserThumbnail() {
        // The thumbnail is loaded only when the stored thumbnail is not empty. The listener gets
        // the bitmap before rounding and sets a blurred copy as the header background. With no
        // thumbnail the default image is shown and the background is left untouched.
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

    private void uploadUserThumbnail(String thumbPath) {
        ArrayList<HttpFileUploadItem> uploadList = new ArrayList<>();

        // The request has a form parameter _method with value put, then a file part named
        // thumbnail that carries the file name taken from the path and the path itself.
        HttpFileUploadItem item = new HttpFileUploadItem(HttpFileUploadItem.UPLOAD_ITEM_TYPE.PARAMETER, "_method", "put", null);
        uploadList.add(item);

        HttpFileUploadItem fileItem = new HttpFileUploadItem(HttpFileUploadItem.UPLOAD_ITEM_TYPE.FILE, "thumbnail", Util.getFileNameFromUrl(thumbPath), thumbPath);
        uploadList.add(fileItem);

        // The service is already bound at this point; startService delivers the ACTION_UPLOAD
        // request with the member API URL and the item list.
        Intent intent = new Intent(this, HttpFileUploadService.class);
        intent.setAction("ACTION_UPLOAD");
        intent.putExtra("URL", FandomAPI.getInstance(getApplicationContext()).getApiMember());
        intent.putExtra("UPLOAD_ITEM_LIST", uploadList);
        startService(intent);

        Util.log("uploadUserThumbnail done");
    }

    /**
     * Returns crop.jpg in the external Pictures directory from FileManager, or null if that lookup
     * throws; the exception is only logged.
     */
    private File getCropImageFile() {
        File file = null;

        try {
            file = FileManager.getInstance(getApplicationContext()).getExternalFile(null, "crop.jpg", Environment.DIRECTORY_PICTURES);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    /*
     * Upload Callback
     */
    private void unbindUploadService() {
        // mBound makes unbinding happen once per binding, also before the service has connected.
        // It also detaches this activity as the service client.
        if (mUploadService != null) {
            mUploadService.removeClient(this);
            mUploadService = null;
        }
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    public void onStart(int itemCount) {
        Util.log("onStart");
        // The dim overlay is posted through runOnUiThread, so the callback may come from any
        // thread; itemCount is not used.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonDialog.showDimTransparentDialog(ActModifyProfile.this, true);
            }
        });
    }

    @Override
    public void onProgress(int itemPosition, int percent) {
    }

    @Override
    public void onError(final String errorMessage) {
        Util.log("onError");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the overlay and shows the service's message; unbinding afterwards means
                // the next crop binds anew and starts its own upload.
                CommonDialog.showDimTransparentDialog(ActModifyProfile.this, false);
                CommonDialog.showAlert(ActModifyProfile.this, errorMessage);
            }
        });

        unbindUploadService();
    }

    @Override
    public void onCompleted(String response) {
        Util.log("onCompleted");
        Util.log(response);
        // Reads the response's body object and stores its thumbnails array in LoginStatusInfo
        // before the UI update, so setUserThumbnail reads the new thumbnail.
        JSONObject jsonBody = JSONParser.getJSONObject(JSONParser.getJSONObject(response), "body");
        LoginStatusInfo.getInstance(getApplicationContext()).setUserThumbnail(JSONParser.getJSONArray(jsonBody, "thumbnails"));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonDialog.showDimTransparentDialog(ActModifyProfile.this, false);
                setUserThumbnail();

                // VALID_LOGIN_UI reaches every local receiver, this activity's own included, which
                // then re-reads nickname and about.
                Intent intent = new Intent("i2l.app.fandom.VALID_LOGIN_UI");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        });

        // Unbinding after each upload means each crop result binds again and starts its upload
        // from onServiceConnected.
        unbindUploadService();
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        // Casts the binder to the service's binder type, registers this activity as the client so
        // it gets the callbacks, and then uploads the current photo path.
        public void onServiceConnected(ComponentName classNAme, IBinder serviceBinder) {
            Util.log("ServiceConnection connected");
            HttpFileUploadService.HttpFileUploadServiceBinder binder = (HttpFileUploadService.HttpFileUploadServiceBinder) serviceBinder;
            mUploadService = binder.getService();
            mUploadService.setClient(ActModifyProfile.this);

            uploadUserThumbnail(mCurrentPhotoPath);
        }

        // A disconnect is only logged; mUploadService and mBound keep their values until
        // unbindUploadService.
        public void onServiceDisconnected(ComponentName name) {
            Util.log("ServiceConnection disconnected");
        }
    };

    /*
     * Broadcast Receiver
     */
    private void registerMainReceiver() {
        // The null check stops a second receiver from being registered. The receiver is registered
        // with LocalBroadcastManager for VALID_LOGIN_UI only.
        if (mReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("i2l.app.fandom.VALID_LOGIN_UI");

            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Util.log("registerMainReceiver onReceive = " + intent.getAction());

                    // Only VALID_LOGIN_UI refreshes the screen, and only nickname and about; the
                    // thumbnail is refreshed in onCompleted.
                    if (Util.IsEmpty(intent.getAction()).equals("i2l.app.fandom.VALID_LOGIN_UI") == true) {
                        setUserNickname();
                        setUserAbout();
                    }
                }
            };

            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, filter);
        }
    }

    private void unRegisterMainReceiver() {
        // The null check makes repeated calls harmless, and clearing the field lets the receiver
        // be registered again.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back pops the top edit fragment first if there is one, which makes the back stack
        // listener hide Save; with an empty stack the activity closes.
        super.onBackPressed();
    }
}
