/*
 * Collects the current password and a new password typed twice, checks them locally, and submits a
 * change request. Submission comes from onSaveModify or from Done on the confirmation field.
 * requestModifyPw runs the checks in order and shows the first failing hint as a toast. ModifyTask
 * sends the current and new password on a background thread under a dim dialog, and pops the
 * fragment on success. Unlike the profile screens, it updates no stored user data and sends no
 * broadcast.
 */
package i2l.app.fandom.navi;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import common.lib.utility.CommonDialog;
import common.lib.utility.Util;

import i2l.app.fandom.R;
import i2l.app.fandom.api.FandomAPI;
import i2l.app.fandom.listener.IModifyProfileListener;

/**
 * 비밀번호 변경 Fragment
 *
 */
public class FragModifyPw extends Fragment implements IModifyProfileListener{
	EditText editCurrentPw, editNewPw, editMatchNewPw;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.log("onCreateView");
        View view = inflater.inflate(R.layout.modify_pw, container, false);

        editCurrentPw = (EditText) view.findViewById(R.id.editCurrentPw);
        editNewPw = (EditText) view.findViewById(R.id.editNewPw);
        editMatchNewPw = (EditText) view.findViewById(R.id.editMatchNewPw);
        // Only the confirmation field has a Done listener, so finishing that field runs the same
        // checks as the save action.
        editMatchNewPw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					requestModifyPw();
				}
				return true;
			}
		});
        return view;
    }
    /**
     * 비밀번호 변경 요청
     */
    public void requestModifyPw(){
    	// Checks run top to bottom and stop at the first failure: each blank field, then length,
    	// then mismatch. So an empty current password is reported even when the new entries also
    	// differ.
    	if (Util.IsEmpty(editCurrentPw.getText().toString()).equals("")) {
    		Toast.makeText(getActivity(), getResources().getString(R.string.modify_profile_pw_current_hint), Toast.LENGTH_SHORT).show();
    	} else if (Util.IsEmpty(editNewPw.getText().toString()).equals("")) {
    		Toast.makeText(getActivity(), getResources().getString(R.string.modify_profile_pw_new_hint), Toast.LENGTH_SHORT).show();
    	} else if (Util.IsEmpty(editMatchNewPw.getText().toString()).equals("")) {
    		Toast.makeText(getActivity(), getResources().getString(R.string.modify_profile_pw_new_confirm_hint), Toast.LENGTH_SHORT).show();
    	} else if(editNewPw.length()<8 || editMatchNewPw.length()<8){
    		Toast.makeText(getActivity(), R.string.pw_length_invalid, Toast.LENGTH_SHORT).show();
    	}
    	else {
    		if (!editNewPw.getText().toString().equals(editMatchNewPw.getText().toString())) {
    			Toast.makeText(getActivity(), R.string.modify_pw_not_match, Toast.LENGTH_SHORT).show();
			} else {
				new ModifyTask().execute();
			}
    		
    	}
		
	}
    @Override
    public void onSaveModify() {
    	requestModifyPw();
    }
	private class ModifyTask extends AsyncTask<String, String, Boolean>{
		String response = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonDialog.showDimTransparentDialog(getActivity(), true);
		}
		@Override
		protected Boolean doInBackground(String... arg0) {
			// Only the current and new passwords are sent. The confirmation field serves only the
			// local match check.
			response = FandomAPI.getInstance(getActivity().getApplicationContext())
					.modifyPassword(editCurrentPw.getText().toString(), editNewPw.getText().toString());
	    	return FandomAPI.getInstance(getActivity().getApplicationContext()).isSuccessAPI(response) ? true : false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			CommonDialog.showDimTransparentDialog(getActivity(), false);
			if (result) {
				FragModifyPw.this.getFragmentManager().popBackStack();
			} else {
				Toast.makeText(getActivity(), FandomAPI.getInstance(getActivity()).getResultMsg(response), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
