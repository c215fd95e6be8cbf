package i2l.app.fandom.content.extra;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import common.lib.utility.Util;

import i2l.app.fandom.widget.CommentDialog;

/**
 * Comments screen: a see-through activity that shows CommentDialog for the BOARD_IDX and
 * CONTENTS_IDX extras, and finishes once that dialog is gone.
 */
public class ActComment extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.log("onCreate");

		getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
				// A rotation recreates the dialog, so only a real dismiss closes the screen.
				if (f instanceof CommentDialog && !isChangingConfigurations() && !isFinishing()) {
					finish();
					overridePendingTransition(0, 0);
				}
			}
		}, false);

		// After a recreation the fragment manager restores the dialog itself.
		if (savedInstanceState == null) {
			long boardIdx = getIntent().getLongExtra("BOARD_IDX", -1);
			long ctIdx = getIntent().getLongExtra("CONTENTS_IDX", -1);
			CommentDialog dialog = CommentDialog.getInstance(boardIdx, ctIdx);
			dialog.show(getSupportFragmentManager(), CommentDialog.class.getName());
		}
	}
}
