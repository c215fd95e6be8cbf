/*
 * Plays a cached intro video full screen, with an optional still image above it, and closes when
 * playback ends, fails or is skipped. showIntroVideoDialog stores the listener and startup info in
 * fields and adds the fragment. onActivityCreated then loads the popup image before starting the
 * video. Every way out notifies the listener and then dismisses the dialog.
 */
package i2l.app.fandom.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import common.lib.media.VideoViewCustom;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;
import common.lib.widget.WebImage;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanMultipartDataMedia;
import i2l.app.fandom.bean.BeanStartup;
import i2l.app.fandom.bean.BeanThumbnail;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.dao.IntroImageDao;
import i2l.app.fandom.listener.IActionCallBackListener;

public class IntroVideoDialog extends DialogFragment {

    private WebImage mImgPopup;
    private VideoViewCustom mVideoView;
    private LinearLayout mLayoutSkip;

    private IActionCallBackListener mCloseListener;
    private BeanStartup mStartupInfo;

    /**
     * The dialog must be an IntroVideoDialog or the casts below throw, and info must carry a media
     * list. The listener and info are held only in fields, so a recreated fragment comes back
     * without them.
     */
    public static void showIntroVideoDialog(FragmentManager fm, IActionCallBackListener callBack,
                                            DialogFragment dialog, BeanStartup info){
        if(fm == null || callBack == null || dialog == null || info.getMedia() == null){
            Util.showStackTrace("showIntroVideoDialog initialize failure", true);
            return;
        }

        ((IntroVideoDialog)dialog).mCloseListener = callBack;
        ((IntroVideoDialog)dialog).mStartupInfo = info;

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(dialog, dialog.getClass().getName());
        // Allowing state loss lets the add go through after the host has saved its state, but the
        // transaction is then not part of the saved state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.intro_video, container, true);

        mVideoView = (VideoViewCustom) view.findViewById(R.id.videoView);
        mImgPopup  = (WebImage) view.findViewById(R.id.imgPopup);
        mLayoutSkip = (LinearLayout) view.findViewById(R.id.layoutSkip);

        // The video is center-cropped to fill the view, and the image is stretched to its bounds;
        // the height ratio set in setPopupImage keeps its proportions.
        mVideoView.setCenterCropVideo();
        mImgPopup.setScaleType(ImageView.ScaleType.FIT_XY);

        mLayoutSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped before the callback so the video doesn't keep playing while
                // the caller moves on.
                mVideoView.stopVideo();

                mCloseListener.onActionCallBack();
                getDialog().dismiss();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Util.log("onActivityCreated");

        super.onActivityCreated(savedInstanceState);

        // A dialog the system recreates has no info or listener, and the recreated activity
        // starts the intro again, so this copy just closes.
        if(mStartupInfo == null){
            dismissAllowingStateLoss();
            return;
        }

        setPopupImage();
        setVideoView();
    }

    @Override
    public void onDestroyView() {
        Util.log("onDestroyView");

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //현재 프로그램 사이즈에 맞게 영상 이미지 처리하기
    private void setPopupImage(){
        BeanThumbnail thumb = FandomUtil.getSimilarSizeWithView(mStartupInfo.getImage(),
                SystemUtil.getScreenWidth(getActivity().getApplicationContext()));

        String filePath = null;
        try {
            filePath = IntroImageDao.getInstance(getContext()).getIntroCacheFileFromUrl(thumb.getUrl()).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bitmap bmp = BitmapFactory.decodeFile(filePath);
        if(bmp != null){
            // Height over width; for example, a 1080×540 bitmap gives 0.5, which is handed to
            // mImgPopup.setHeightRatio.
            double ratio = (double) bmp.getHeight() / (double) bmp.getWidth();
            mImgPopup.setHeightRatio(ratio);
            mImgPopup.setVisibility(View.VISIBLE);
            mImgPopup.setImageBitmap(bmp);
        }else{
            // GONE removes the image's space, so the video area gets the room.
            mImgPopup.setVisibility(View.GONE);
        }
    }

    //영상 정보를 받아서 표시할 화면 사이즈에 맞게 연결된 Media Url 로드해서 영상 표시
    private void setVideoView(){
        // Picks the media entry that FandomUtil judges closest to the screen width.
        BeanMultipartDataMedia media = FandomUtil.getSimilarSizeMediaWithView(mStartupInfo.getMedia(),
                SystemUtil.getScreenWidth(getActivity().getApplicationContext()));

        String filePath = null;
        try {
            filePath = IntroImageDao.getInstance(getContext()).getIntroCacheFileFromUrl(media.getUrl()).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed cache lookup leaves filePath null, which Util.IsEmpty turns into "". The video
        // is then never started, and the skip button is the only way to close.
        if(Util.IsEmpty(filePath).equals("")){
            Util.showStackTrace("setVideoView filePath is null", true);
            return;
        }

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mCloseListener.onActionCallBack();
                getDialog().dismiss();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and the callback runs once.
                return true;
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mCloseListener.onActionCallBack();
                getDialog().dismiss();
            }
        });

        mVideoView.startVideo(filePath);
    }
}
