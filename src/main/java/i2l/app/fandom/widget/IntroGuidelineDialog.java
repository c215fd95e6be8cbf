package i2l.app.fandom.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import common.lib.utility.Util;

import i2l.app.fandom.R;
import i2l.app.fandom.listener.IActionCallBackListener;

/**
 * Full-screen guide shown on the first launch. Confirm closes it and notifies the caller, which
 * then continues start-up.
 */
public class IntroGuidelineDialog extends DialogFragment {

    private TextView mBtnConfirm;

    private IActionCallBackListener mCloseListener;

    /**
     * The listener is kept only in a field. The dialog is not cancelable, so confirm is the only
     * way out and start-up always continues through the callback.
     */
    public static IntroGuidelineDialog getInstance(IActionCallBackListener callBack) {
        IntroGuidelineDialog dialog = new IntroGuidelineDialog();
        dialog.mCloseListener = callBack;
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.intro_guideline, container, false);

        mBtnConfirm = (TextView) view.findViewById(R.id.btnGuidelineConfirm);
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.log("IntroGuidelineDialog confirm");

                if(mCloseListener != null)
                    mCloseListener.onActionCallBack();
                dismiss();
            }
        });

        return view;
    }
}
