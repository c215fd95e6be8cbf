/*
 * Shows a full-screen intro image and, when an event is set, lays a clickable region over one
 * rectangle of that image which dials a number or opens a URL. showIntroPopupDialog stores the
 * listener and startup info in fields, then adds the fragment. onCreateView wires the two close
 * controls, and onActivityCreated runs setImageAndEvent. That method decodes the cached image file
 * and, once the image view has a width, hands it to setImageEvent to size and place the region.
 * Both close controls notify the listener before dismissing.
 */
package i2l.app.fandom.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.lib.utility.ImageCalculator;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;
import common.lib.widget.WebImage;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanStartup;
import i2l.app.fandom.bean.BeanThumbnail;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.dao.IntroImageDao;
import i2l.app.fandom.listener.IActionCallBackListener;

public class IntroPopupDialog extends DialogFragment{

    private RelativeLayout mLayoutMain; //실제 내용이 담겨지는 레이아웃
    /**
     * Receives the click region that setImageEvent adds; the region's margins are measured from
     * this layout's top-left corner.
     */
    private FrameLayout mLayoutThumb;
    private WebImage mWebImg;
    private TextView mTxtCloseToday;
    private LinearLayout mLayoutClose;

    private IActionCallBackListener mCloseListener;
    private BeanStartup mStartupInfo;

    /**
     * The dialog must be an IntroPopupDialog or the casts below throw. The listener and info are
     * kept only in fields, not arguments, so a fragment the system recreates comes back without
     * them and closes.
     */
    public static void showIntroPopupDialog(FragmentManager fm, IActionCallBackListener callBack,
                                        DialogFragment dialog, BeanStartup info){
        if(fm == null || callBack == null || dialog == null || info.getImage() == null){
            Util.showStackTrace("showLoginDialog initialize failure", true);
            return;
        }

        ((IntroPopupDialog)dialog).mCloseListener = callBack;
        ((IntroPopupDialog)dialog).mStartupInfo = info;

        FragmentTransaction ft = fm.beginTransaction();
        // The class name is the fragment tag, so every dialog of this class shares one tag.
        ft.add(dialog, dialog.getClass().getName());
        // Allowing state loss lets the add go through after the host has saved its state, but the
        // transaction is then not part of the saved state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // STYLE_NO_FRAME drops the default dialog frame, and the full-screen theme without a title
        // bar lets the layout cover the whole window.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.intro_popup, container, true);

        mLayoutMain = (RelativeLayout) view.findViewById(R.id.layoutMain);
        mLayoutThumb = (FrameLayout) view.findViewById(R.id.layoutThumb);
        mWebImg = (WebImage) view.findViewById(R.id.webImg);
        mTxtCloseToday = (TextView) view.findViewById(R.id.txtCloseToday);
        mLayoutClose = (LinearLayout) view.findViewById(R.id.layoutClose);

        mTxtCloseToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Close for today" passes the URL of the first image entry to
                // IntroImageDao.setTodayDate before closing; the plain close button skips this
                // step.
                IntroImageDao.getInstance(getActivity().getApplicationContext()).setTodayDate(mStartupInfo.getImage().get(0).getUrl());

                // The listener is notified before dismiss, so the caller learns of the close even
                // as the dialog goes away.
                mCloseListener.onActionCallBack();
                getDialog().dismiss();
            }
        });

        mLayoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Runs here, not in onCreateView, because setImageAndEvent needs both the inflated views
        // and an attached activity for getActivity().
        setImageAndEvent();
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

    //영상 정보를 받아서 표시할 화면 사이즈에 맞게 리사이즈 및 연결된 Image Url 로딩하기
    private void setImageAndEvent(){
        // A dialog the system recreates has no info or listener, and the recreated activity
        // starts the intro again, so this copy just closes.
        if(mStartupInfo == null){
            dismissAllowingStateLoss();
            return;
        }

        // With no image list the listener is notified and the method returns without dismissing
        // the dialog.
        if(mStartupInfo.getImage() == null){
            mCloseListener.onActionCallBack();
            return;
        }

        // Picks the image entry that FandomUtil judges closest to the screen width, so the cached
        // file matches the display.
        BeanThumbnail thumb = FandomUtil.getSimilarSizeWithView(mStartupInfo.getImage(),
                SystemUtil.getScreenWidth(getActivity().getApplicationContext()));

        String filePath = null;
        // If the cache lookup throws, filePath stays null and decodeFile below yields no bitmap.
        try {
            filePath = IntroImageDao.getInstance(getContext()).getIntroCacheFileFromUrl(thumb.getUrl()).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final Bitmap bmp = BitmapFactory.decodeFile(filePath);
        // Without a bitmap the dialog stays open with an empty image and no click region; only the
        // close controls remain.
        if(bmp == null)
            return;

        mWebImg.setImageBitmap(bmp);

        // No click region is built when the event type is NONE or the event value is empty;
        // Util.IsEmpty turns an empty value into "".
        if(mStartupInfo.getEventType() == BeanStartup.INTRO_EVENT_TYPE.NONE || Util.IsEmpty(mStartupInfo.getEventValue()).equals(""))
            return;

        // Before the first layout pass the view width is 0, and percentages can't be mapped to
        // pixels yet, so the work waits for a pre-draw callback.
        if(mWebImg.getWidth() <= 0){
            ViewTreeObserver vto = mWebImg.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if(mWebImg.getWidth() <= 0){
                        // Returning true lets this frame draw; the listener stays registered and
                        // checks the width again on the next frame.
                        return true;
                    }

                    setImageEvent(bmp);
                    // Removing the listener after the first run keeps a new region from being
                    // added on every later frame.
                    mWebImg.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Returning false cancels this draw pass, so the next pass includes the newly
                    // added region.
                    return false;
                }
            });

        }else{
            setImageEvent(bmp);
        }
    }

    /**
     * Converts the start and end percentages into pixel offsets inside mWebImg and places a
     * clickable ImageView over that rectangle.
     */
    private void setImageEvent(Bitmap bmp){
        try {
            // Gives the size the bitmap is drawn at under the view's scale type, and the offset
            // where the drawn image starts.
            ImageCalculator resizeInfo = new ImageCalculator(mWebImg.getScaleType(), bmp.getWidth(), bmp.getHeight(),
                    mWebImg.getWidth(), mWebImg.getHeight());
            final int imgWidth = resizeInfo.getResizedImageWidth();
            final int imgHeight = resizeInfo.getResizedImageHeight();

            final int startPosition[] = new int[2];
            final int endPosition[] = new int[2];

            // Example: drawn width 1000, start X 20% and image start X 0 give a left offset of
            // 200; end X 60% gives 600, so the region is 400 px wide.
            startPosition[0] = Math.round(imgWidth  * (mStartupInfo.getStartXPercent() / 100f)) - resizeInfo.getImgStartX();
            startPosition[1] = Math.round(imgHeight * (mStartupInfo.getStartYPercent() / 100f)) - resizeInfo.getImgStartY();
            endPosition[0] = Math.round(imgWidth * (mStartupInfo.getEndXPercent() / 100f)) - resizeInfo.getImgStartX();
            endPosition[1] = Math.round(imgHeight * (mStartupInfo.getEndYPercent() / 100f))  - resizeInfo.getImgStartY();

            ImageView eventImg = new ImageView(getActivity().getApplicationContext());
            mLayoutThumb.addView(eventImg);

            // Width and height are end offset minus start offset, so they depend on each end
            // percentage being above its start.
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((endPosition[0] - startPosition[0]), (endPosition[1] - startPosition[1]));
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;
            // Only the left and top margins are set, which puts the region's top-left corner at
            // the start offset.
            mlp.setMargins(startPosition[0], startPosition[1], 0, 0);
            eventImg.setLayoutParams(lp);
            eventImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only TEL and URL act; any other event type makes a tap on the region do
                    // nothing.
                    switch (mStartupInfo.getEventType())
                    {
                        case TEL :
                            SystemUtil.actionDial(getActivity(), mStartupInfo.getEventValue());
                            break;
                        case URL :
                            SystemUtil.actionUrl(getActivity(), mStartupInfo.getEventValue());
                            break;
                    }
                }
            });


        } catch (Exception e) {
            // Any failure while building the region is printed, and the popup stays open without a
            // click region.
            e.printStackTrace();
        }
    }

}
