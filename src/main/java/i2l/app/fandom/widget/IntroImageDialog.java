package i2l.app.fandom.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import common.lib.utility.SystemUtil;
import common.lib.utility.Util;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanStartup;
import i2l.app.fandom.bean.BeanThumbnail;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.dao.IntroImageDao;
import i2l.app.fandom.listener.IActionCallBackListener;

/**
 * Full-screen dialog showing the cached intro image for the startup's duration (seconds), then
 * closing itself and notifying the caller.
 */
public class IntroImageDialog extends DialogFragment {

    private ImageView mImgIntro;

    private IActionCallBackListener mCloseListener;
    private BeanStartup mStartupInfo;

    private Handler mHandler = new Handler();
    private boolean mClosed = false;

    private Runnable mCloseRunnable = new Runnable() {
        @Override
        public void run() {
            closeDialog();
        }
    };

    /**
     * Same contract as the popup and video dialogs: the dialog must be an IntroImageDialog and
     * info must carry images. The listener and info are kept only in fields.
     */
    public static void showIntroImageDialog(FragmentManager fm, IActionCallBackListener callBack,
                                            DialogFragment dialog, BeanStartup info){
        if(fm == null || callBack == null || dialog == null || info.getImage() == null){
            Util.showStackTrace("showIntroImageDialog initialize failure", true);
            return;
        }

        ((IntroImageDialog)dialog).mCloseListener = callBack;
        ((IntroImageDialog)dialog).mStartupInfo = info;

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(dialog, dialog.getClass().getName());
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.intro_image, container, true);

        mImgIntro = (ImageView) view.findViewById(R.id.imgIntro);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Util.log("onActivityCreated");

        super.onActivityCreated(savedInstanceState);

        setIntroImage();
    }

    @Override
    public void onDestroyView() {
        Util.log("onDestroyView");

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // A pending close must not run on a destroyed dialog.
        mHandler.removeCallbacks(mCloseRunnable);

        super.onDestroy();
    }

    //화면 사이즈에 맞는 캐시 이미지를 표시하고 duration(초) 뒤에 닫기
    private void setIntroImage(){
        // Fields are not restored when the system recreates the fragment.
        if(mStartupInfo == null){
            mHandler.post(mCloseRunnable);
            return;
        }

        BeanThumbnail thumb = FandomUtil.getSimilarSizeWithView(mStartupInfo.getImage(),
                SystemUtil.getScreenWidth(getActivity().getApplicationContext()));

        String filePath = null;
        try {
            filePath = IntroImageDao.getInstance(getContext()).getIntroCacheFileFromUrl(thumb.getUrl()).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bitmap bmp = BitmapFactory.decodeFile(filePath);
        if(bmp == null){
            // Nothing to show, so the schedule moves on at once.
            mHandler.post(mCloseRunnable);
            return;
        }

        mImgIntro.setImageBitmap(bmp);
        mHandler.postDelayed(mCloseRunnable, Math.max(mStartupInfo.getDuration(), 0) * 1000L);
    }

    private void closeDialog(){
        if(mClosed)
            return;
        mClosed = true;

        if(mCloseListener != null)
            mCloseListener.onActionCallBack();
        if(getDialog() != null)
            getDialog().dismiss();
    }
}
