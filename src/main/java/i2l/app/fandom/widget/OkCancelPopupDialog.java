/*
 * Shows a popup with an optional title and description plus OK and Cancel buttons; only OK runs
 * the listener. getInstance stores the text in fragment arguments and the listener in a field.
 * onCreate reads the text back from the arguments, and onCreateView hides any empty section.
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

public class OkCancelPopupDialog extends DialogFragment {
    private TextView mTxtTitle;
    private LinearLayout mLayoutDesc;
    private ImageView mImgDivider;
    private TextView mTxtDesc;
    private TextView mBtnOk;
    private TextView mBtnCancel;

    private String title;
    private String desc;
    private IActionCallBackListener mOkCancelListener;

    /**
     * Title and description go into arguments, which the system restores on recreation; the
     * listener does not, so a recreated instance has none, and OK checks for that.
     */
    public static OkCancelPopupDialog getInstance(String title, String desc, IActionCallBackListener listener) throws Exception {
        if(listener == null) {
            throw new Exception("IActionCallBackListener parameter not allowed to null, please set listener parameter");
        }

        OkCancelPopupDialog popupDialog = new OkCancelPopupDialog();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        bundle.putString("DESC", desc);
        popupDialog.setArguments(bundle);
        popupDialog.mOkCancelListener = listener;

        return popupDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The translucent theme without a title bar leaves the activity visible around the popup.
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

        // An empty or null title hides both the title and the divider.
        if(Util.IsEmpty(title).equals("")){
            mImgDivider.setVisibility(View.GONE);
            mTxtTitle.setVisibility(View.GONE);
        }else{
            mTxtTitle.setText(title);
        }

        // An empty description hides only the description block; the divider stays unless the
        // title is also empty.
        if(Util.IsEmpty(desc).equals("")){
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
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses without calling the listener.
                dismiss();
            }
        });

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
