/*
 * Shows an edit box for the user's self-introduction and sends it to the server when saving is
 * asked for. onSaveModify from IModifyProfileListener calls requestModifyAbout, which shows a hint
 * toast on blank input and otherwise starts ModifyTask. The task shows a dim dialog and calls
 * modifyProfile on a background thread. On success it stores the returned about text, pops this
 * fragment off the back stack and broadcasts a login-UI refresh.
 */
package i2l.app.fandom.navi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import common.lib.utility.CommonDialog;
import common.lib.utility.JSONParser;
import common.lib.utility.Util;

import i2l.app.fandom.R;
import i2l.app.fandom.api.FandomAPI;
import i2l.app.fandom.dao.LoginStatusInfo;
import i2l.app.fandom.listener.IModifyProfileListener;

/**
 * 자기소개 수정 Fragment
 *
 */
public class FragModifyAbout extends Fragment implements IModifyProfileListener{
	EditText editAbout;
	

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.log("onCreateView");
        View view = inflater.inflate(R.layout.modify_about, container, false);

        editAbout = (EditText) view.findViewById(R.id.editAbout);
        return view;
    }
    /**
     * 자기소개 수정 요청
     */
    public void requestModifyAbout(){
    	// The input counts as blank when Util.IsEmpty returns an empty string for it. In that case
    	// no request is sent.
    	if (Util.IsEmpty(editAbout.getText().toString()).equals("")) {
    		Toast.makeText(getActivity(), getResources().getString(R.string.modify_profile_about_hint), Toast.LENGTH_SHORT).show();
    	} else {
    		new ModifyTask().execute();
    	}
		
	}
    @Override
    public void onSaveModify() {
    	requestModifyAbout();
    }
	private class ModifyTask extends AsyncTask<String, String, Boolean>{
		/**
		 * Written in doInBackground and read in onPostExecute, so the stored body or the error
		 * message comes from the same server reply.
		 */
		String response = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonDialog.showDimTransparentDialog(getActivity(), true);
		}
		@Override
		protected Boolean doInBackground(String... arg0) {
			// The first argument is null and the about text goes second. The nickname screen
			// passes them the other way round.
			response = FandomAPI.getInstance(getActivity().getApplicationContext()).modifyProfile(null, editAbout.getText().toString());
	    	return FandomAPI.getInstance(getActivity().getApplicationContext()).isSuccessAPI(response) ? true : false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			CommonDialog.showDimTransparentDialog(getActivity(), false);
			if (result) {
				// 정보 업데이트
				LoginStatusInfo.getInstance(getActivity().getApplicationContext())
				.setUserAbout(JSONParser.getJSONObject(JSONParser.getJSONObject(response) ,"body"));
				// Runs only after the local user data has been updated from the reply's body
				// object. Then the screen is closed and other receivers are told through a local
				// broadcast.
				FragModifyAbout.this.getFragmentManager().popBackStack();
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("i2l.app.fandom.VALID_LOGIN_UI"));
				
			} else {
				Toast.makeText(getActivity(), FandomAPI.getInstance(getActivity()).getResultMsg(response), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
