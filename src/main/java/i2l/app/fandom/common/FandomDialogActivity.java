/*
 * Shows a notice-style dialog screen inside a container frame, configured only from Intent extras.
 * Both onCreate and onNewIntent pass their intent to setInitializeDialog, which reads the type,
 * title and description. Only the NOTICE type builds a view; any other type finishes the activity.
 * setNoticeView swaps the notice layout into the container and shows or hides the description and
 * link rows. The OK button closes the screen with no exit animation.
 */
package i2l.app.fandom.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.lib.utility.Util;

import i2l.app.fandom.R;

public class FandomDialogActivity extends Activity {

	/**
	 * Intent extra keys. DIALOG_TYPE_VALUE carries the int from DIALOG_TYPE.getValue(), and
	 * DIALOG_NOTICE_ACTION carries the link address, which is read only for NOTICE.
	 */
	public static final String DIALOG_TYPE_VALUE = "DIALOG_TYPE_VALUE";
	public static final String DIALOG_TITLE = "DIALOG_TITLE";
	public static final String DIALOG_DESC = "DIALOG_DESC";
	public static final String DIALOG_NOTICE_ACTION = "DIALOG_NOTICE_ACTION";

	public enum DIALOG_TYPE {

		NONE(0), NOTICE(1);

		private final int value;

		private DIALOG_TYPE(final int newValue) {
			value = newValue;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Turns the stored int back into a constant; any unknown value, for example 7, falls to
		 * NONE, so the activity finishes rather than failing.
		 */
		public static DIALOG_TYPE fromInteger(final int value) {

			DIALOG_TYPE dialogType;

			switch (value) {
			case 1:
				dialogType = NOTICE;
				break;
			case 0:
			default:
				dialogType = NONE;
				break;
			}
			return dialogType;

		}
	}

	// attribute
	private DIALOG_TYPE mType;
	private String mTitle;
	private String mDesc;
	private String mUrl;

	// Control
	private FrameLayout mLayoutContainer;
	private TextView mTxtTitle;
	private LinearLayout mLayoutDesc;
	private TextView mTxtDesc;
	private TextView mTxtEtc;
	private TextView mBtnOk;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Util.log("onCreate");

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_container);

		mLayoutContainer = (FrameLayout) findViewById(R.id.layoutContainer);

		setInitializeDialog(getIntent());
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);

		// Re-running setup lets a reused instance show the new intent's dialog in place of the old
		// one.
		setInitializeDialog(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Util.log("onDestroy");
	}

	private void setInitializeDialog(final Intent intent) {

		// A missing type extra defaults to NONE (0), which leads to finish() below.
		mType = DIALOG_TYPE.fromInteger(intent.getIntExtra(DIALOG_TYPE_VALUE, DIALOG_TYPE.NONE.getValue()));
		mTitle = intent.getStringExtra(DIALOG_TITLE);
		mDesc = intent.getStringExtra(DIALOG_DESC);

		switch (mType) {
		case NOTICE:
			mUrl = intent.getStringExtra(DIALOG_NOTICE_ACTION);
			setNoticeView();
			break;
		default:
			finish();
			break;
		}

	}

	private void setNoticeView() {

		View view = View.inflate(this, R.layout.dialog_notice, null);

		// Clearing first makes a second intent replace the notice view instead of stacking a
		// second copy.
		mLayoutContainer.removeAllViews();
		mLayoutContainer.addView(view);

		mTxtTitle = (TextView) view.findViewById(R.id.txtTitle);
		mLayoutDesc = (LinearLayout) view.findViewById(R.id.layoutDesc);
		mTxtDesc = (TextView) view.findViewById(R.id.txtDesc);
		mTxtEtc = (TextView) view.findViewById(R.id.txtEtc);
		mBtnOk = (TextView) view.findViewById(R.id.btnOk);

		mTxtTitle.setText(mTitle);

		// The whole description block is hidden only when both description and URL give an empty
		// result; otherwise each row is shown or hidden on its own.
		if (Util.IsEmpty(mDesc).equals("") == true && Util.IsEmpty(mUrl).equals("") == true) {

			mLayoutDesc.setVisibility(View.GONE);
		} else {

			if (Util.IsEmpty(mDesc).equals("") == true) {
				mTxtDesc.setVisibility(View.GONE);
			} else {
				mTxtDesc.setVisibility(View.VISIBLE);
				mTxtDesc.setText(mDesc);
			}

			if (Util.IsEmpty(mUrl).equals("") == true) {
				mTxtEtc.setVisibility(View.GONE);
			} else {
				if (mUrl.startsWith("http") == false) {
					mUrl = "http://" + mUrl;
				}
				final String linkFormat = "<a href=\"%s\">%s</a>";
				mTxtEtc.setVisibility(View.VISIBLE);
				// Builds an anchor whose visible text is the check_detail string and whose target
				// is mUrl; LinkMovementMethod on the next line is what makes the link respond to
				// taps.
				mTxtEtc.setText(Html.fromHtml(String.format(linkFormat, mUrl, getResources().getString(R.string.check_detail))));
				mTxtEtc.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}

		mBtnOk.setVisibility(View.VISIBLE);
		mBtnOk.setOnClickListener(btnOkClickListener);
	}

	private View.OnClickListener btnOkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			FandomDialogActivity.this.finish();
			// Passing 0 for both animations right after finish() suppresses the closing
			// transition.
			FandomDialogActivity.this.overridePendingTransition(0, 0);
		}
	};
}
