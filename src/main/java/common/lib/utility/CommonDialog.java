/*
 * Shows and hides a single progress spinner dialog held in one static field shared by every
 * caller. The overloads differ only in cancelability, spinner size and dim style, and the shorter
 * ones pass non-cancelable. Showing reuses an existing dialog and only replaces its spinner, while
 * hiding dismisses it and clears the field so the next show builds a new one.
 */
package common.lib.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.common.lib.R;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class CommonDialog {
	
	private static Dialog dialog = null;
	
	/**
	 * 배경이 어두운 투명 프로그레스 다이얼로그 표시/해제
	 * 
	 * @param context
	 *            Context
	 * @param mShow
	 *            ProgressDialog show, dismiss
	 * 
	 */
	public static void showDimTransparentDialog(final Context context, final boolean mShow)
	{
		showDimTransparentDialog(context, mShow, false);
	}
	
	public static void showDimTransparentDialog(final Context context, final boolean mShow, final boolean large)
	{
		showTransparentDialog(context, mShow, false, large, true);
	}
	
	public static void showTransparentDialog(final Context context, final boolean mShow) {
		showTransparentDialog(context, mShow, false);
	}
	
	public static void showTransparentDialog(final Context context, final boolean mShow, final boolean large) {
		showTransparentDialog(context, mShow, false, large, false);
	}

	public static void showTransparentDialog(final Context context, final boolean mShow, final boolean cancelable, final boolean large, final boolean useDim) {
		try {
			if (mShow == true) {
				// The style is fixed when the dialog is built, so a later call with a different
				// useDim keeps the first style until the dialog is hidden.
				if(dialog == null)
				{
					if(useDim)
					{
						dialog = new Dialog(context, R.style.transparentDimDialogStyle);						
					}
					else
					{
						dialog = new Dialog(context, R.style.transparentDialogStyle);
					}
				}
				// The context must be an Activity; any other context makes this cast throw, and
				// the catch below only prints the trace.
				dialog.setOwnerActivity((Activity) context);
				dialog.setCancelable(cancelable);
				ProgressBar mProBar = null;
				if(large)
				{
					mProBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);					
				}
				else
				{
					mProBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);					
				}
				// Each show call makes a new ProgressBar and swaps it in, so the spinner size can
				// change between calls on the same dialog.
				dialog.setContentView(mProBar, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				dialog.show();				
			}
			else
			{
				if(dialog != null)
				{
					dialog.dismiss();
					dialog = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dismisses the dialog if it is showing and drops the reference, so the next show builds a
	 * new dialog.
	 */
	public static void dismissTransparentDialog()
	{
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = null;
	}
	
	/**
	 * @category Alert
	 * @param context
	 * @param msg
	 */
	public static void showAlert(Context context, String msg) {
		new AlertDialog.Builder(context).setTitle(null).setMessage(msg)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
