package common.lib.media;

/**
 * Callbacks from AudioPlayerService to its bound clients.
 */
public interface AudioPlayerServiceInterface {
	void onPlayerPlayLoading();
	void onPlayerPlaySuccess();
	void onPlayerPlayPause();
	void onPlayerPlayStop();
	void onPlayerPlaySeeking();
	void onPlayerPlayCompletion();
	void onPlayerPlayError();
}
