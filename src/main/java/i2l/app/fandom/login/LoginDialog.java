/*
 * Shows a full-screen dialog with three swappable panels, for email login, account sign-up and
 * password-reset requests, plus an optional Facebook login button. Each submit path first
 * validates its fields on the UI thread and shows a toast for the first check that fails. It then
 * runs an AsyncTask that calls FandomAPI in the background, and on the UI thread either switches
 * panels or dismisses the dialog. Each panel-switch handler makes exactly one of the three layouts
 * visible and clears the fields of the panel being left. A successful login stores the user info,
 * notifies the optional callback and sends three local broadcasts, and onDestroyView cancels any
 * task still tracked so its result handler does not run after the view is gone.
 */
package i2l.app.fandom.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import common.lib.db.UrlDBManager;
import common.lib.utility.CommonDialog;
import common.lib.utility.JSONParser;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;
import common.lib.widget.WebImage;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.api.FandomAPI;
import i2l.app.fandom.api.GCMConnector;
import i2l.app.fandom.bean.BeanBanner;
import i2l.app.fandom.bean.BeanThumbnail;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.dao.LoginStatusInfo;
import i2l.app.fandom.listener.IActionCallBackListener;
import i2l.app.fandom.widget.OkPopupDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Create it through getInstance, which passes the cafe index in the fragment arguments, so the
 * index is restored with the arguments when the fragment is recreated.
 */
public class LoginDialog extends DialogFragment {

    public final static String LOGIN_DIALOG_TAG = "LOGIN_DIALOG_TAG";

    // widget
    private WebImage mImgBanner;

    /**
     * Panel containers toggled by the click handlers. mLayoutJoin and mLayoutLookForPw are bound
     * later in makeLoginDialog than the handlers that reference them.
     */
    private LinearLayout mLayoutLogin;
    private LinearLayout mLayoutJoin;
    private LinearLayout mLayoutLookForPw;

    private EditText mEditEmail;
    private EditText mEditPw;
    private Button mBtnLogin;
    private ImageView mBtnJoin;
    private ImageView mBtnForgetPw;

    private EditText mEditJoinEmail;
    private EditText mEditJoinNickname;
    private EditText mEditJoinPw;
    private EditText mEditJoinConfirmPw;
    private EditText mEditJoinProfile;
    private Button mBtnRequstJoin;
    private TextView mTxtBackLogin;

    private EditText mEditLookForPwEmail;
    private Button mBtnLookForPwRequest;
    private TextView mTxtLookForPwRequestBackLogin;

    // listener
    private LoginCallBackListener mLoginCallBackListener;
    /**
     * Collects Facebook login results. onActivityResult must forward to it for the callback
     * registered in setFacebookLogin to receive anything.
     */
    private CallbackManager mFacebookCallbackManager;

    // task
    private LoginTask mLoginTask;
    /**
     * Latest task of each kind, kept so onDestroyView can cancel it. Each excute method overwrites
     * its field with a new task.
     */
    private RegisterTask mRegisterTask;
    private LookForPwTask mLookForPwTask;

    /**
     * Cafe index sent with every login request. It stays at the field default 0 when no APP_IDX
     * argument was set, for example after getInstance(), which passes -1 and so stores no
     * arguments.
     */
    private long mCafeIdx;
    /**
     * Application context taken once in onCreate and used by the background tasks for FandomAPI
     * and GCMConnector calls in place of the activity.
     */
    private Context mAppContext;

    /**
     * The listener is a plain field and is not stored in the arguments, so a recreated instance
     * needs it set again. It is called only after a successful login.
     */
    public void setLoginCallBack(LoginCallBackListener listener) {
        mLoginCallBackListener = listener;
    }

    /**
     * Creates a dialog with no cafe index. See the overload for how that case is stored.
     */
    public static LoginDialog getInstance() {
        return getInstance(-1l);
    }

    /**
     * Stores cafeIdx under APP_IDX only when it is positive. Example: getInstance(12) gives
     * mCafeIdx 12 in onCreate, while getInstance(0) or getInstance(-1) sets no arguments and
     * leaves mCafeIdx at 0.
     */
    public static LoginDialog getInstance(long cafeIdx) {
        LoginDialog loginDialog = new LoginDialog();
        if (cafeIdx > 0) {
            Bundle args = new Bundle();
            args.putLong("APP_IDX", cafeIdx);
            loginDialog.setArguments(args);
        }
        return loginDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be attached at this point, since getActivity() must not be
        // null.
        mAppContext = getActivity().getApplicationContext();
        // The SDK is initialised before the callback manager is created and before the login
        // button is configured in onCreateView.
        FacebookSdk.sdkInitialize(getContext());
        mFacebookCallbackManager = CallbackManager.Factory.create();

        if (this.getArguments() != null) {
            mCafeIdx = this.getArguments().getLong("APP_IDX", -1);
        }
        // No frame and a no-title theme. The window background is made transparent later, in
        // onCreateView.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the dialog opens, and clears the window background
        // so only the inflated layout shows.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View rootView = makeLoginDialog(inflater, container);
        // If no view was built, the dialog is dismissed instead of being shown empty.
        if (rootView == null && getDialog() != null) {
            getDialog().dismiss();
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Util.log("onActivityResult = " + requestCode + ", " + resultCode);
        // Hands results from the Facebook login activity to the callback manager. They arrive at
        // this fragment because setFacebookLogin calls setFragment(this) on the button.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute. This keeps the
        // result handlers from touching views or getActivity() after the view is destroyed.
        // Setting each field to null drops the reference.
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
            mRegisterTask = null;
        }

        if (mLoginTask != null) {
            mLoginTask.cancel(true);
            mLoginTask = null;
        }

        if (mLookForPwTask != null) {
            mLookForPwTask.cancel(true);
            mLookForPwTask = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Inflates the popup frame and places the login layout inside its container. It then binds the
     * fields of all three panels, loads the banner, tints the three submit buttons and wires every
     * handler, and returns the frame view.
     */
    private View makeLoginDialog(LayoutInflater layoutInflater, ViewGroup viewGroup) {

        View baseView = layoutInflater.inflate(R.layout.popup_dialog, viewGroup, true);
        LinearLayout mLayoutContainer = (LinearLayout) baseView.findViewById(R.id.custom_container);
        ImageButton imgClose = (ImageButton) baseView.findViewById(R.id.popupClose);
        // The frame's own close button is hidden. The login layout's btnClose dismisses the dialog
        // instead.
        imgClose.setVisibility(View.GONE);

        View rootView = View.inflate(getActivity(), R.layout.dialog_login, mLayoutContainer);
        mImgBanner = (WebImage) rootView.findViewById(R.id.imgBanner);
        ImageView btnClose = (ImageView) rootView.findViewById(R.id.btnClose);

        // login
        mLayoutLogin = (LinearLayout) rootView.findViewById(R.id.layoutLogin);
        mEditEmail = (EditText) rootView.findViewById(R.id.editEmail);
        mEditPw = (EditText) rootView.findViewById(R.id.editPw);
        mBtnLogin = (Button) rootView.findViewById(R.id.btnLogin);
        mBtnJoin = (ImageView) rootView.findViewById(R.id.btnJoin);
        mBtnForgetPw = (ImageView) rootView.findViewById(R.id.btnForgetPw);
        LoginButton facebookLoginButton = (LoginButton) rootView.findViewById(R.id.btnFacebookLogin);
        // May hide the Facebook button, or else register the Facebook result callback, before the
        // rest of the wiring happens.
        setFacebookLogin(facebookLoginButton);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });

        // Uses the first banner of the group info, so a non-null banner list must hold at least
        // one element. The thumbnail whose size best matches the screen width is picked and its
        // stream read from UrlDBManager. Nothing is set on the banner when no thumbnail or no
        // stream is found.
        if (BuilderDao.getInstance().getGroupInfo().getBannerList() != null) {
            ArrayList<BeanThumbnail> thumbnailList =
                    ((BeanBanner) BuilderDao.getInstance().getGroupInfo().getBannerList().get(0)).getUrlList();
            BeanThumbnail bestThumbnail = FandomUtil.getSimilarSizeWithView(thumbnailList, SystemUtil.getScreenWidth(getActivity().getApplicationContext()));
            if (bestThumbnail != null) {
                InputStream is = new UrlDBManager(getActivity().getApplicationContext()).getStream(bestThumbnail.getUrl());
                if (is != null) {
                    // The ratio comes from the thumbnail's own size. For example, 720 wide by 360
                    // high gives 0.5, which is passed to the banner view before the bitmap is
                    // decoded.
                    double heightRatio = (double) bestThumbnail.getHeight() / (double) bestThumbnail.getWidth();
                    mImgBanner.setHeightRatio(heightRatio);
                    try {
                        mImgBanner.setImageBitmap(BitmapFactory.decodeStream(is));
                    } finally {
                        try {
                            is.close();
                        } catch (IOException e) {
                            Util.log("banner stream close failed");
                        }
                    }
                }
            }
        }

        // login
        int padding = Util.convertDipToPixel(getActivity(), 10);
        mEditEmail.setPadding(padding, padding, padding, padding);
        mEditPw.setPadding(padding, padding, padding, padding);
        SystemUtil.editTextClearFocus(getActivity(), mEditEmail);
        // Tint rule shared by all three submit buttons: use the cafe navigation colour when this
        // is not a group app and that colour is not empty, otherwise the group app colour.
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and the
        // cast requires the button background to be a GradientDrawable.
        GradientDrawable gd = (GradientDrawable) mBtnLogin.getBackground();
        if (!BuilderDao.getInstance().isGroupApp() && !BuilderDao.getInstance().getCafeInfo().getNaviColor().equals("")) {
            gd.setColor(Color.parseColor(BuilderDao.getInstance().getCafeInfo().getNaviColor()));
        } else {
            gd.setColor(Color.parseColor(BuilderDao.getInstance().getGroupInfo().getAppColor()));
        }


        /**
         *  login button
         */
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The task only starts when every login check passes; otherwise the validator has
                // already shown a toast.
                if (checkValidLoginParam(mEditEmail.getText().toString(), mEditPw.getText().toString())) {
                    excuteLogin(mEditEmail.getText().toString(), mEditPw.getText().toString());
                }
            }
        });

        mEditPw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Done on the keyboard submits the same way as the login button. Returning true
                // consumes every editor action, including ones other than Done.
                if ((i == EditorInfo.IME_ACTION_DONE)) {
                    if (checkValidLoginParam(mEditEmail.getText().toString(), mEditPw.getText().toString())) {
                        excuteLogin(mEditEmail.getText().toString(), mEditPw.getText().toString());
                    }
                }
                return true;
            }
        });

        /**
         * join button
         */
        mBtnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the sign-up panel and clears the login email and password. The
                // handler only runs after makeLoginDialog has returned, so the layouts assigned
                // later in that method are bound by then.
                mLayoutLogin.setVisibility(View.GONE);
                mLayoutJoin.setVisibility(View.VISIBLE);
                mLayoutLookForPw.setVisibility(View.GONE);
                resetLoginEdit();
            }
        });

        mBtnForgetPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the password-reset panel and also clears the login fields.
                mLayoutLogin.setVisibility(View.GONE);
                mLayoutJoin.setVisibility(View.GONE);
                mLayoutLookForPw.setVisibility(View.VISIBLE);
                resetLoginEdit();
            }
        });

        // join
        mLayoutJoin = (LinearLayout) rootView.findViewById(R.id.layoutJoin);
        mEditJoinEmail = (EditText) rootView.findViewById(R.id.editJoinEmail);
        mEditJoinNickname = (EditText) rootView.findViewById(R.id.editJoinNickname);
        mEditJoinPw = (EditText) rootView.findViewById(R.id.editJoinPw);
        mEditJoinConfirmPw = (EditText) rootView.findViewById(R.id.editJoinConfirmPw);
        mEditJoinProfile = (EditText) rootView.findViewById(R.id.editJoinProfile);
        mBtnRequstJoin = (Button) rootView.findViewById(R.id.btnRequestJoin);
        mTxtBackLogin = (TextView) rootView.findViewById(R.id.txtBackLogin);

        mEditJoinEmail.setPadding(padding, padding, padding, padding);
        mEditJoinNickname.setPadding(padding, padding, padding, padding);
        mEditJoinPw.setPadding(padding, padding, padding, padding);
        mEditJoinConfirmPw.setPadding(padding, padding, padding, padding);
        mEditJoinProfile.setPadding(padding, padding, padding, padding);
        // Same colour rule as the login button.
        gd = (GradientDrawable) mBtnRequstJoin.getBackground();
        if (!BuilderDao.getInstance().isGroupApp() && !BuilderDao.getInstance().getCafeInfo().getNaviColor().equals("")) {
            gd.setColor(Color.parseColor(BuilderDao.getInstance().getCafeInfo().getNaviColor()));
        } else {
            gd.setColor(Color.parseColor(BuilderDao.getInstance().getGroupInfo().getAppColor()));
        }

        mBtnRequstJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile field is optional. It is not validated, and the result of
                // Util.IsEmpty on its text is what gets sent as the profile.
                if (checkValidJoinParam(mEditJoinEmail.getText().toString(), mEditJoinNickname.getText().toString(), mEditJoinPw.getText().toString(), mEditJoinConfirmPw.getText().toString())) {
                    excuteRegister(mEditJoinEmail.getText().toString(),
                            mEditJoinPw.getText().toString(),
                            mEditJoinNickname.getText().toString(),
                            Util.IsEmpty(mEditJoinProfile.getText().toString()));
                }
            }
        });

        mTxtBackLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back from sign-up clears all five sign-up fields.
                mLayoutLogin.setVisibility(View.VISIBLE);
                mLayoutJoin.setVisibility(View.GONE);
                mLayoutLookForPw.setVisibility(View.GONE);
                resetJoinEdit();
            }
        });

        // The sign-up panel and, a few lines below, the reset panel are hidden here, so the login
        // panel is the only one not hidden by this method.
        mLayoutJoin.setVisibility(View.GONE);

        // forget pw
        mLayoutLookForPw = (LinearLayout) rootView.findViewById(R.id.layoutLookForPw);
        mEditLookForPwEmail = (EditText) rootView.findViewById(R.id.editLookForPwEmail);
        mBtnLookForPwRequest = (Button) rootView.findViewById(R.id.btnLookForPwRequest);
        mTxtLookForPwRequestBackLogin = (TextView) rootView.findViewById(R.id.txtLookForPwBackLogin);
        mEditLookForPwEmail.setPadding(padding, padding, padding, padding);
        mLayoutLookForPw.setVisibility(View.GONE);

        gd = (GradientDrawable) mBtnLookForPwRequest.getBackground();
        if (!BuilderDao.getInstance().isGroupApp() && !BuilderDao.getInstance().getCafeInfo().getNaviColor().equals("")) {
            gd.setColor(Color.parseColor(BuilderDao.getInstance().getCafeInfo().getNaviColor()));
        } else {
            gd.setColor(Color.parseColor(BuilderDao.getInstance().getGroupInfo().getAppColor()));
        }

        // Done submits the reset request after validation. Every editor action is consumed.
        mEditLookForPwEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (checkValidLookForPwParam(mEditLookForPwEmail.getText().toString())) {
                        excuteLookForPw(mEditLookForPwEmail.getText().toString());
                    }
                }
                return true;
            }
        });

        mBtnLookForPwRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkValidLookForPwParam(mEditLookForPwEmail.getText().toString())) {
                    excuteLookForPw(mEditLookForPwEmail.getText().toString());
                }
            }
        });

        mTxtLookForPwRequestBackLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back from the reset panel clears its email field.
                mLayoutLogin.setVisibility(View.VISIBLE);
                mLayoutJoin.setVisibility(View.GONE);
                mLayoutLookForPw.setVisibility(View.GONE);
                resetLookForEdit();
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });

        return baseView;
    }

    /**
     * A null button is ignored. The button is hidden when the show_facebook_login string resource
     * reads "false". Otherwise read permissions are set, the login activity result is routed to
     * this fragment, and a callback is registered on the LoginManager singleton through
     * mFacebookCallbackManager.
     */
    private void setFacebookLogin(LoginButton loginButton) {

        if (loginButton != null) {
            if (getResources().getString(R.string.show_facebook_login).equals("false")) {
                loginButton.setVisibility(View.GONE);
            } else {

                loginButton.setReadPermissions(Arrays.asList(new String[]{"public_profile, email"}));
                loginButton.setFragment(this);
                // If the email permission was declined, a prompt is shown that asks for it again.
                // Otherwise a Graph "me" request fetches the profile. Cancel and error both log
                // out of Facebook.
                LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {

                        final AccessToken accessToken = loginResult.getAccessToken();
                        // The Facebook login passes the email on to the server, so a declined
                        // email permission shows an explanation popup. Its OK action requests the
                        // email permission again, and the new result comes back through this same
                        // callback.
                        if (accessToken != null && accessToken.getDeclinedPermissions().contains("email")) {
                            OkPopupDialog okDialog = OkPopupDialog.getInstance(getResources().getString(R.string.facebook_email_permission), null);
                            okDialog.setCallbackListener(new IActionCallBackListener() {
                                @Override
                                public void onActionCallBack() {
                                    LoginManager.getInstance().logInWithReadPermissions(LoginDialog.this, Arrays.asList(new String[]{"email"}));
                                }
                            });
                            okDialog.show(getFragmentManager(), OkPopupDialog.class.getName());
                        } else {
                            // The reply's "email" field and the access token string become the
                            // email and extra of a FACEBOOK LoginTask. A Graph error is shown in a
                            // popup instead, and no server login is attempted.
                            GraphRequest request = GraphRequest.newMeRequest(accessToken,
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject object, GraphResponse response) {
                                            if (response.getError() != null) {
                                                OkPopupDialog okDialog = OkPopupDialog.getInstance(response.getError().getErrorMessage(), null);
                                                okDialog.show(getFragmentManager(), OkPopupDialog.class.getName());
                                            } else {
                                                // facebook data
                                                final String email = JSONParser.getJSONString(object, "email");
                                                excuteFacebookLogin(email, accessToken.getToken());
                                            }
                                        }
                                    });
                            Bundle parameters = new Bundle();
                            // Asks for these profile fields, but only email is read from the
                            // reply.
                            parameters.putString("fields", "id,name,email,gender,birthday");
                            request.setParameters(parameters);
                            request.executeAsync();
                        }
                    }

                    @Override
                    public void onCancel() {
                        Util.log("facebook login canceled");
                        // Logs out of the Facebook session so the next attempt starts again from
                        // the login screen.
                        LoginManager.getInstance().logOut();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        LoginManager.getInstance().logOut();
                        Util.showStackTrace(error.getMessage(), true);
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Checks, in order, that the email is present, that the password is present, and that the
     * email format is valid. Only the first failure is shown as a toast, and false is returned.
     * Example: with both fields empty, only empty_email appears. Password length is not checked
     * for login.
     */
    private boolean checkValidLoginParam(String email, String pw) {
        boolean isValide = false;
        if (Util.IsEmpty(email).equals("")) {
            Toast.makeText(getActivity(), R.string.empty_email, Toast.LENGTH_SHORT).show();
            isValide = false;
        } else if (Util.IsEmpty(pw).equals("")) {
            Toast.makeText(getActivity(), R.string.empty_pw, Toast.LENGTH_SHORT).show();
        } else if (!Util.isValidEmail(email)) {
            Toast.makeText(getActivity(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
        } else {
            isValide = true;
        }
        return isValide;
    }

    /**
     * Checks, in order: email, nickname and password present; password at least 8 characters;
     * confirmation present; email format valid; confirmation equal to the password. Example:
     * "abc1234" has 7 characters and fails with pw_length_invalid before the email format is
     * looked at, while "abc12345" passes that step. Only the first failure is shown.
     */
    private boolean checkValidJoinParam(String email, String nickname, String pw, String confirmPw) {
        boolean isValide = false;
        if (Util.IsEmpty(email).equals("")) {
            Toast.makeText(getActivity(), R.string.empty_email, Toast.LENGTH_SHORT).show();
        } else if (Util.IsEmpty(nickname).equals("")) {
            Toast.makeText(getActivity(), R.string.empty_nickname, Toast.LENGTH_SHORT).show();
        } else if (Util.IsEmpty(pw).equals("")) {
            Toast.makeText(getActivity(), R.string.empty_pw, Toast.LENGTH_SHORT).show();
        } else if (pw.length() < 8) {
            Toast.makeText(getActivity(), R.string.pw_length_invalid, Toast.LENGTH_SHORT).show();
        } else if (Util.IsEmpty(confirmPw).equals("")) {
            Toast.makeText(getActivity(), R.string.empty_confirm_pw, Toast.LENGTH_SHORT).show();
        } else if (!Util.isValidEmail(email)) {
            Toast.makeText(getActivity(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
        } else if (!pw.equals(confirmPw)) {
            Toast.makeText(getActivity(), R.string.invalid_pw, Toast.LENGTH_SHORT).show();
        } else {
            isValide = true;
        }
        return isValide;
    }

    /**
     * Only checks that the email is present and has a valid format.
     */
    private boolean checkValidLookForPwParam(String email) {
        boolean isValide = false;
        if (Util.IsEmpty(email).equals("")) {
            Toast.makeText(getActivity(), R.string.empty_email, Toast.LENGTH_SHORT).show();
        } else if (!Util.isValidEmail(email)) {
            Toast.makeText(getActivity(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
        } else {
            isValide = true;
        }

        return isValide;
    }

    /**
     * The password is passed in the task's extra slot. After starting the task, focus is cleared
     * from both login fields. Any earlier mLoginTask reference is replaced.
     */
    private void excuteLogin(String email, String pw) {
        mLoginTask = new LoginTask(LoginStatusInfo.LOGIN_TYPE.IN_APP, email, pw);
        mLoginTask.execute();

        SystemUtil.editTextClearFocus(getActivity(), mEditEmail);
        SystemUtil.editTextClearFocus(getActivity(), mEditPw);
    }

    /**
     * The Facebook access token takes the password's place in extra. Focus is still cleared from
     * the email login fields.
     */
    private void excuteFacebookLogin(String email, String token) {
        mLoginTask = new LoginTask(LoginStatusInfo.LOGIN_TYPE.FACEBOOK, email, token);
        mLoginTask.execute();

        SystemUtil.editTextClearFocus(getActivity(), mEditEmail);
        SystemUtil.editTextClearFocus(getActivity(), mEditPw);
    }

    /**
     * Parameter order is email, password, nickname, profile, matching RegisterTask and
     * requestSingup. Callers pass the nickname third.
     */
    private void excuteRegister(String email, String pw, String nickName, String profile) {
        mRegisterTask = new RegisterTask(email, pw, nickName, profile);
        mRegisterTask.execute();
        SystemUtil.editTextClearFocus(getActivity(), mEditJoinEmail);
        SystemUtil.editTextClearFocus(getActivity(), mEditJoinNickname);
        SystemUtil.editTextClearFocus(getActivity(), mEditJoinPw);
        SystemUtil.editTextClearFocus(getActivity(), mEditJoinConfirmPw);
        SystemUtil.editTextClearFocus(getActivity(), mEditJoinProfile);
    }

    private void excuteLookForPw(String email) {
        mLookForPwTask = new LookForPwTask(email);
        mLookForPwTask.execute();
        SystemUtil.editTextClearFocus(getActivity(), mEditLookForPwEmail);
    }

    /**
     * reset edit
     */
    private void resetLoginEdit() {
        // setText(null) empties a field. The null checks let the reset methods run even if
        // makeLoginDialog has not bound the views.
        if (mEditEmail != null) {
            mEditEmail.setText(null);
        }
        if (mEditPw != null) {
            mEditPw.setText(null);
        }
    }

    private void resetJoinEdit() {
        if (mEditJoinEmail != null) {
            mEditJoinEmail.setText(null);
        }
        if (mEditJoinNickname != null) {
            mEditJoinNickname.setText(null);
        }
        if (mEditJoinPw != null) {
            mEditJoinPw.setText(null);
        }
        if (mEditJoinConfirmPw != null) {
            mEditJoinConfirmPw.setText(null);
        }
        if (mEditJoinProfile != null) {
            mEditJoinProfile.setText(null);
        }
    }

    private void resetLookForEdit() {
        if (mEditLookForPwEmail != null) {
            mEditLookForPwEmail.setText(null);
        }
    }

    /**
     * register task
     */
    public class RegisterTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Raw server reply. It is written in doInBackground and read in onPostExecute for the
         * failure message.
         */
        private String response;
        private String mEmail;
        private String mPw;
        private String mNickName;
        private String mProfile;

        public RegisterTask(String email, String pw, String nickName, String profile) {
            this.mEmail = email;
            this.mPw = pw;
            this.mNickName = nickName;
            this.mProfile = profile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show indicator
            CommonDialog.showDimTransparentDialog(getActivity(), true);
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            // The varargs parameter is not used; every input comes from the constructor. Success
            // is whatever FandomAPI.isSuccessAPI reports for the raw reply.
            response = FandomAPI.getInstance(mAppContext).requestSingup(mEmail, mPw, mNickName, mProfile);
            return FandomAPI.getInstance(mAppContext).isSuccessAPI(response) ? Boolean.valueOf(true) : Boolean.valueOf(false);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // hide indicator
            CommonDialog.showDimTransparentDialog(getActivity(), false);

            // On success the dialog returns to the login panel, clears the sign-up fields and
            // shows an alert with the confirm_email text. On failure the server's result message
            // is shown as a toast and the panel stays as it is.
            if (success) {
                mLayoutLogin.setVisibility(View.VISIBLE);
                mLayoutJoin.setVisibility(View.GONE);
                mLayoutLookForPw.setVisibility(View.GONE);
                resetJoinEdit();
                CommonDialog.showAlert(getActivity(), getResources().getString(R.string.confirm_email));
            } else {
                Toast.makeText(getActivity(), FandomAPI.getInstance(getActivity()).getResultMsg(response), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends a password-reset request for one email. It follows the same steps as RegisterTask but
     * reports success with a toast.
     */
    private class LookForPwTask extends AsyncTask<String, Void, Boolean> {

        private String response;
        private String email;

        public LookForPwTask(String email) {
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show indicator
            CommonDialog.showDimTransparentDialog(getActivity(), true);
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            // The email comes from the constructor and the varargs are not used. The reply is kept
            // for the failure message.
            response = FandomAPI.getInstance(mAppContext).requestLookForPw(email);
            return FandomAPI.getInstance(mAppContext).isSuccessAPI(response) ? Boolean.valueOf(true) : Boolean.valueOf(false);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // hide indicator
            CommonDialog.showDimTransparentDialog(getActivity(), false);

            // On success the dialog returns to the login panel and clears the reset email field.
            if (success) {
                mLayoutLogin.setVisibility(View.VISIBLE);
                mLayoutJoin.setVisibility(View.GONE);
                mLayoutLookForPw.setVisibility(View.GONE);
                resetLookForEdit();
                Toast.makeText(getActivity(), getResources().getString(R.string.sent_email), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), FandomAPI.getInstance(getActivity()).getResultMsg(response), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * login task
     */
    public class LoginTask extends AsyncTask<String, Void, Boolean> {

        /**
         * extra holds the password for IN_APP logins or the Facebook access token for FACEBOOK
         * logins.
         */
        private String response;
        private String email;
        private String extra;
        private LoginStatusInfo.LOGIN_TYPE loginType;

        public LoginTask(LoginStatusInfo.LOGIN_TYPE type, String email, String extra) {
            this.email = email;
            this.extra = extra;
            loginType = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show indicator
            CommonDialog.showDimTransparentDialog(getActivity(), true);
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            // Picks the API call by login type, and both send mCafeIdx. Example: a dialog from
            // getInstance(12) sends 12, while one from getInstance() sends 0.
            switch (loginType) {
                case IN_APP:
                    response = FandomAPI.getInstance(mAppContext).requestLogin(email, extra, mCafeIdx);
                    break;
                case FACEBOOK:
                    response = FandomAPI.getInstance(mAppContext).requestFacebookLogin(email, extra, mCafeIdx);
                    break;
            }

            boolean success = FandomAPI.getInstance(mAppContext).isSuccessAPI(response) ? true : false;
            // After a successful login, the push registration data from GCMConnector is sent to
            // the server on this same background thread, before onPostExecute runs.
            if (success) {
                // refresh push information to third server
                FandomAPI.getInstance(mAppContext).refreshPushToThirdPartyServer(GCMConnector.getGcmRegId(mAppContext), GCMConnector.getRegistrationArn(mAppContext), GCMConnector.getDeviceId(mAppContext));
            }
            return success;

        }

        @Override
        protected void onPostExecute(Boolean success) {
            // hide indicator
            CommonDialog.showDimTransparentDialog(getActivity(), false);

            if (success) {
                // The parsed reply is stored as the user info before the fields are cleared, the
                // dialog is dismissed, and the callback and broadcasts run.
                LoginStatusInfo.getInstance(getActivity().getApplicationContext()).setUserInfo(JSONParser.getJSONObject(response));
                resetLoginEdit();
                if (getDialog() != null) {
                    getDialog().dismiss();
                }

                // The callback gets the result code and message taken from the same reply. It is
                // not called when the login fails.
                if (mLoginCallBackListener != null) {
                    mLoginCallBackListener.loginResult(FandomAPI.getInstance(getActivity()).getResultCode(response), FandomAPI.getInstance(getActivity()).getResultMsg(response));
                }
                // Three local broadcasts, delivered only inside this app's process, for other
                // screens that react to the login.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("i2l.app.fandom.CAFE_JOIN_UI"));
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("i2l.app.fandom.VALID_LOGIN_UI"));
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("i2l.app.fandom.CONTENTS_REFRESH"));
            } else {
                Toast.makeText(getActivity(), FandomAPI.getInstance(getActivity()).getResultMsg(response), Toast.LENGTH_SHORT).show();
            }

            // A Facebook login always ends with a Facebook logout, whether or not the server
            // accepted it. IN_APP logins match no case.
            switch (loginType) {
                case FACEBOOK:
                    LoginManager.getInstance().logOut();
                    break;
            }
        }
    }

    /**
     * Implemented by callers of setLoginCallBack. It is called once per successful login with the
     * server's result code and message.
     */
    public interface LoginCallBackListener {
        void loginResult(int resultCode, String resultMsg);
    }
}
