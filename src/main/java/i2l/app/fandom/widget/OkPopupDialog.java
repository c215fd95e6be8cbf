/*
 * Shows a notice with one OK button, reusing the OK/Cancel layout with Cancel hidden. getInstance
 * stores the text in fragment arguments, and an optional listener is set afterwards through
 * setCallbackListener. The listener lives only in a field, so OK checks it for null before
 * calling.
 */
package i2l.app.fandom.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.lib.utility.Util;

import i2l.app.fandom.R;
import i2l.app.fandom.listener.IActionCallBackListener;

public class OkPopupDialog extends DialogFragment {
    private TextView mTxtTitle;
    private LinearLayout mLayoutDesc;
    private ImageView mImgDivider;
    private TextView mTxtDesc;
    private TextView mBtnOk;
    private TextView mBtnCancel;

    private String title;
    private String desc;
    private IActionCallBackListener mOkCancelListener;

    public static OkPopupDialog getInstance(String title, String desc) {
        OkPopupDialog popupDialog = new OkPopupDialog();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        bundle.putString("DESC", desc);

        popupDialog.setArguments(bundle);
        return popupDialog;
    }

    /**
     * Must be called before OK is tapped to have any effect; passing null makes OK just close the
     * popup.
     */
    public void setCallbackListener(IActionCallBackListener listener){
        mOkCancelListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        title = getArguments().getString("TITLE");
        desc = getArguments().getString("DESC");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = View.inflate(getContext(), R.layout.dialog_ok_cancel, null);

        mTxtTitle = (TextView) view.findViewById(R.id.txtTitle);
        mLayoutDesc = (LinearLayout) view.findViewById(R.id.layoutDesc);
        mImgDivider = (ImageView) view.findViewById(R.id.imgDivider);
        mTxtDesc = (TextView) view.findViewById(R.id.txtDesc);
        mBtnOk = (TextView) view.findViewById(R.id.btnOk);
        mBtnCancel = (TextView) view.findViewById(R.id.btnCancel);

        // Replaces the OK button's label from the shared layout with R.string.ok.
        mBtnOk.setText(R.string.ok);

        if(Util.IsEmpty(title).equals("")){
            mImgDivider.setVisibility(View.GONE);
            mTxtTitle.setVisibility(View.GONE);
        }else{
            mTxtTitle.setText(title);
        }

        if(Util.IsEmpty(desc).equals("")){
            // Here the divider is hidden when either the title or the description is empty.
            mImgDivider.setVisibility(View.GONE);
            mLayoutDesc.setVisibility(View.GONE);
        }else{
            mTxtDesc.setText(desc);
        }

        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOkCancelListener != null)
                    mOkCancelListener.onActionCallBack();
                dismiss();
            }
        });
        // With Cancel hidden, OK is the only control that closes the popup.
        mBtnCancel.setVisibility(View.GONE);

        if(view == null){
            getDialog().dismiss();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
