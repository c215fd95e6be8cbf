/*
 * Keeps track of a MediaPlayer's playback state so callers can read it. Each lifecycle call
 * records its new state only after the platform call returns, so a call that throws leaves the old
 * state. The constructor takes the platform's prepared, completion and error callbacks for itself,
 * updates the state there, and then hands the event to the listener stored by the overridden
 * setter.
 */
package common.lib.media;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * A MediaPlayer that keeps track of its own state. Prepared, completion and error are caught
 * internally first and then passed on to the listeners set from outside.
 */
public class StatefulMediaPlayer extends MediaPlayer {

	public enum MPStates {IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED, ERROR, END}

	private MPStates mState = MPStates.IDLE;

	private OnPreparedListener mPreparedListener;
	private OnCompletionListener mCompletionListener;
	private OnErrorListener mErrorListener;

	public StatefulMediaPlayer() {
		super();
		// The super setters are called only here; the overridden setters just store the outside
		// listener, so replacing it never removes the state tracking.
		super.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mState = MPStates.PREPARED;
				if(mPreparedListener != null) {
					mPreparedListener.onPrepared(mp);
				}
			}
		});
		super.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// A looping player stays STARTED after completion, and a completion that follows
				// an error keeps ERROR.
				if(mState != MPStates.ERROR && !isLooping()) {
					mState = MPStates.PLAYBACK_COMPLETED;
				}
				if(mCompletionListener != null) {
					mCompletionListener.onCompletion(mp);
				}
			}
		});
		super.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mState = MPStates.ERROR;
				// With no outside listener this returns false, which tells MediaPlayer the error
				// was not handled, so it goes on to call the completion callback; that callback
				// then leaves the state at ERROR.
				return mErrorListener != null && mErrorListener.onError(mp, what, extra);
			}
		});
	}

	public MPStates getState() {
		return mState;
	}

	public boolean isStarted() {
		return mState == MPStates.STARTED;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		mPreparedListener = listener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		mCompletionListener = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		mErrorListener = listener;
	}

	@Override
	public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
		super.setDataSource(path);
		mState = MPStates.INITIALIZED;
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		// set first: the prepared callback may come before prepareAsync returns
		mState = MPStates.PREPARING;
		super.prepareAsync();
	}

	@Override
	public void start() throws IllegalStateException {
		super.start();
		mState = MPStates.STARTED;
	}

	@Override
	public void pause() throws IllegalStateException {
		super.pause();
		mState = MPStates.PAUSED;
	}

	@Override
	public void stop() throws IllegalStateException {
		super.stop();
		mState = MPStates.STOPPED;
	}

	@Override
	public void reset() {
		super.reset();
		mState = MPStates.IDLE;
	}

	@Override
	public void release() {
		super.release();
		mState = MPStates.END;
	}
}
