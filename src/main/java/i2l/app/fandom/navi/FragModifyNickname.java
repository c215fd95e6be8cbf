/*
 * Lets the user edit the nickname and submits it to the server. A request can start from
 * onSaveModify or from the keyboard's Done action, and both go through requestModifyNickname. That
 * method rejects blank input with a hint toast, or else starts ModifyTask. The task calls
 * modifyProfile on a background thread under a dim dialog. On success it saves the nickname from
 * the reply body, closes the fragment and broadcasts a login-UI refresh; on failure it toasts the
 * server's result message.
 */
package i2l.app.fandom.navi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import common.lib.utility.CommonDialog;
import common.lib.utility.JSONParser;
import common.lib.utility.Util;

import i2l.app.fandom.R;
import i2l.app.fandom.api.FandomAPI;
import i2l.app.fandom.dao.LoginStatusInfo;
import i2l.app.fandom.listener.IModifyProfileListener;

/**
 * 닉네임변경 Fragmnet
 *
 */
public class FragModifyNickname extends Fragment implements IModifyProfileListener{
	EditText editNickname;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.log("onCreateView");
        View view = inflater.inflate(R.layout.modify_nickname, container, false);
        editNickname = (EditText) view.findViewById(R.id.editNickname);
        // Pressing Done submits the same way as the save action. Returning true marks every editor
        // action as handled, not only Done.
        editNickname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					requestModifyNickname();
				}
				return true;
			}
		});
        return view;
    }
    /**
     * API 닉네임수정 요청
     */
    public void requestModifyNickname(){
    	// An empty result from Util.IsEmpty means nothing usable was entered, so only the hint
    	// toast is shown.
    	if (Util.IsEmpty(editNickname.getText().toString()).equals("")) {
    		Toast.makeText(getActivity(), getResources().getString(R.string.modify_profile_nickname_hint), Toast.LENGTH_SHORT).show();
    	} else {
    		new ModifyTask().execute();
    	}
	}
    @Override
    public void onSaveModify() {
    	requestModifyNickname();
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
			// The nickname is the first argument and null the second, the reverse of the about
			// screen's call.
			response = FandomAPI.getInstance(getActivity().getApplicationContext()).modifyProfile(editNickname.getText().toString(), null);
	    	return FandomAPI.getInstance(getActivity().getApplicationContext()).isSuccessAPI(response) ? true : false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			CommonDialog.showDimTransparentDialog(getActivity(), false);
			if (result) {
				// 정보업데이트
				LoginStatusInfo.getInstance(getActivity().getApplicationContext())
				.setUserNickName(JSONParser.getJSONObject(JSONParser.getJSONObject(response) ,"body"));
				// Closes the screen only after the stored nickname was replaced with the reply's
				// body value. Then the broadcast lets other screens refresh.
				FragModifyNickname.this.getFragmentManager().popBackStack();
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("i2l.app.fandom.VALID_LOGIN_UI"));
			} else {
				Toast.makeText(getActivity(), FandomAPI.getInstance(getActivity()).getResultMsg(response), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
