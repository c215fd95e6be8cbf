package common.lib.http;

/**
 * Waiting and stop events come on the caller's thread. Start, percent (0–100), complete and error
 * come on a download thread.
 */
public interface DownloadInterface {
	
	/**
	 * When download start
	 * @param url
	 */
	public void onDownloadStart(String url);
	
	/**
	 * When downloading with process percent
	 * @param url
	 * @param percent
	 */
	public void onDownloadPercent(String url, int percent);
	
	/**
	 * When download finish
	 * @param url
	 */
	public void onDownloadComplete(String url);

	/**
	 * When download stop
	 * @param url
	 */
	public void onDownloadStop(String url);
	
	/**
	 * When download error
	 * @param url
	 * @param description
	 */
	public void onDownloadError(String url, String description);
	
	/**
	 * When waitting in queue for download
	 * @param url
	 */
	public void onDownloadWatting(String url);
}
