/*
 * Shows the startup items one at a time as dialogs, in list order. executeIntroImageSchedule looks
 * at the item at mListCount and either opens a non-cancelable dialog or skips the item by
 * advancing the index and calling itself again. Each dialog's callback advances the index and
 * calls the method again, so the next item appears only after the current dialog reports back.
 * When the index passes the end, the scheduler notifies its callback and marks itself DONE. A
 * cancel sets CANCEL, and from then on every further step, including one from a dialog still on
 * screen, does nothing.
 */
package i2l.app.fandom.controller;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import common.lib.utility.CalendarUtil;
import common.lib.utility.SystemUtil;

import i2l.app.fandom.bean.BeanMultipartDataMedia;
import i2l.app.fandom.bean.BeanStartup;
import i2l.app.fandom.bean.BeanThumbnail;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.dao.IntroImageDao;
import i2l.app.fandom.listener.IActionCallBackListener;
import i2l.app.fandom.widget.IntroImageDialog;
import i2l.app.fandom.widget.IntroPopupDialog;
import i2l.app.fandom.widget.IntroVideoDialog;

import java.util.ArrayList;
import java.util.TimerTask;

public class IntroScheduler {
	/**
	 * READY after construction, DOING while items are being stepped through, CANCEL after
	 * cancelScheduler, and DONE after the done callback.
	 */
	public enum INTRO_STATUS {
		READY, DOING, CANCEL, DONE
	};

	private Context mContext;
	private CallbackIntro mCallBack;
	private ArrayList<BeanStartup> mStartupList;
	private INTRO_STATUS mScheduleStatus;
	private TimerTask timerTask;
	/**
	 * Index of the next item to consider; it only increases.
	 */
	private int mListCount;
	private FragmentManager mFm;

	public interface CallbackIntro {
		public void onSchedulerDone();
	}

	public IntroScheduler(Context context, ArrayList<BeanStartup> startupList, CallbackIntro callBack, FragmentManager fm) {
		this.mContext = context;
		this.mStartupList = startupList;
		this.mCallBack = callBack;
		this.mListCount = 0;
		this.mScheduleStatus = INTRO_STATUS.READY;
		this.mFm = fm;
	}

	public INTRO_STATUS getState() {
		return this.mScheduleStatus;
	}

	/**
	 * After this, introDone is never reached, so onSchedulerDone is not called for a cancelled
	 * schedule.
	 */
	public void cancelScheduler() {
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = null;
		mScheduleStatus = INTRO_STATUS.CANCEL;
	}

	public void executeIntroImageSchedule() {
		if (mScheduleStatus != INTRO_STATUS.CANCEL) {
			// A null or empty list, or an index at the end, finishes the schedule; for example,
			// with three items, mListCount of 3 calls introDone.
			if (mStartupList != null && mStartupList.size() > 0 && mStartupList.size() > mListCount) {
				mScheduleStatus = INTRO_STATUS.DOING;
				switch (mStartupList.get(mListCount).getType()) {
				case POPUP:
					boolean result = false;
					BeanThumbnail thumb = FandomUtil.getSimilarSizeWithView(mStartupList.get(mListCount).getImage(), SystemUtil.getScreenWidth(mContext));
					try {
						// An item is shown only if its file is already in the intro cache; an
						// exception leaves the result false, so the item is skipped.
						result = IntroImageDao.getInstance(mContext).getIntroCacheFileFromUrl(thumb.getUrl()).exists();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A POPUP is skipped when it is disabled, has no thumbnail, is not cached, or
					// when the DAO's date for the first image URL equals today's date from
					// CalendarUtil.
					if (!mStartupList.get(mListCount).getIsEnable() || thumb == null
							|| IntroImageDao.getInstance(mContext).getTodayDate(mStartupList.get(mListCount).getImage().get(0).getUrl()).equals(CalendarUtil.getDate())
							|| !result) {
						mListCount++;
						// Skipping recurses synchronously, so a run of skipped items adds one
						// stack frame per item.
						executeIntroImageSchedule();
					} else {
						IntroPopupDialog dialog = new IntroPopupDialog();
						dialog.setCancelable(false);
						// Because the dialog cannot be cancelled, only this callback moves the
						// schedule on.
						IntroPopupDialog.showIntroPopupDialog(mFm, new IActionCallBackListener() {

							@Override
							public void onActionCallBack() {
								mListCount++;
								executeIntroImageSchedule();
							}
						}, dialog, mStartupList.get(mListCount));
					}
					break;
				case IMAGE:
					boolean imgResult = false;
					BeanThumbnail imgThumb = FandomUtil.getSimilarSizeWithView(mStartupList.get(mListCount).getImage(), SystemUtil.getScreenWidth(mContext));
					try {
						imgResult = IntroImageDao.getInstance(mContext).getIntroCacheFileFromUrl(imgThumb.getUrl()).exists();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// IMAGE items have no per-day check, only the enable flag, the thumbnail and
					// the cache file.
					if (!mStartupList.get(mListCount).getIsEnable() || imgThumb == null || !imgResult) {
						mListCount++;
						executeIntroImageSchedule();
					} else {
						IntroImageDialog dialog = new IntroImageDialog();
						dialog.setCancelable(false);
						IntroImageDialog.showIntroImageDialog(mFm, new IActionCallBackListener() {

							@Override
							public void onActionCallBack() {
								mListCount++;
								executeIntroImageSchedule();
							}
						}, dialog, mStartupList.get(mListCount));
					}
					break;
				case VIDEO:
					boolean videoResult = false;
					BeanMultipartDataMedia media = FandomUtil.getSimilarSizeMediaWithView(mStartupList.get(mListCount).getMedia(), SystemUtil.getScreenWidth(mContext));
					try {
						videoResult = IntroImageDao.getInstance(mContext).getIntroCacheFileFromUrl(media.getUrl()).exists();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// VIDEO items check only the enable flag and the cached media file; the
					// preview thumbnail is not checked here.
					if (!mStartupList.get(mListCount).getIsEnable() || !videoResult) {
						mListCount++;
						executeIntroImageSchedule();
					} else {
						IntroVideoDialog dialog = new IntroVideoDialog();
						dialog.setCancelable(false);
						IntroVideoDialog.showIntroVideoDialog(mFm, new IActionCallBackListener() {

							@Override
							public void onActionCallBack() {
								mListCount++;
								executeIntroImageSchedule();
								
							}
						}, dialog, mStartupList.get(mListCount));
					}
					break;
				// Types not handled above are skipped.
				default:
					mListCount++;
					executeIntroImageSchedule();
					break;
				}
			} else {
				introDone();
			}
		}
	}

	private void introDone() {
		// The callback runs before the status becomes DONE, so getState() called inside it still
		// returns DOING.
		mCallBack.onSchedulerDone();
		mScheduleStatus = INTRO_STATUS.DONE;
		timerTask = null;
	}
}
