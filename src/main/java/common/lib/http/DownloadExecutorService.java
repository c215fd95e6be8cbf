/*
 * Downloads URLs to local files on a thread pool, resuming partial files with an HTTP Range
 * request and reporting progress to listeners. Work arrives either as start and stop intents in
 * onStartCommand or as direct calls on the instance returned through the binder. Each request
 * becomes a DownloadItem, stored by URL in a shared synchronized map and run as a
 * DownloadRunnable. That map is how duplicate start intents are refused, how cancels find the
 * item's Future and how the service decides to stop itself. Events go to every registered
 * DownloadInterface client and, for direct calls, to the item's own callback.
 */
package common.lib.http;

import android.app.Service;
import android.common.lib.R;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import common.lib.utility.FileManager;
import common.lib.utility.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownloadExecutorService extends Service {

    private final String TAG = "DownloadExecutorService";

    /**
     * Intent actions and extras: a start intent needs both the URL and the file path extras, while
     * a stop intent needs only the URL.
     */
    public final static String ACTION_START_DOWNLOAD = "ACTION_START_DOWNLOAD";
    public final static String ACTION_STOP_DOWNLOAD = "ACTION_STOP_DOWNLOAD";
    public final static String PARAMETER_DOWNLOAD_URL =  "PARAMETER_DOWNLOAD_URL";
    public final static String PARAMETER_FILE_PATH =  "PARAMETER_FILE_PATH";

    /**
     * Bound callers get this service instance from the binder and can call excuteDownload,
     * cancelPreDownload, isDownloading and the client methods directly.
     */
    private final DownloadExecutorBinder mBinder = new DownloadExecutorBinder();
    /**
     * A copy-on-write list lets pool threads iterate it for callbacks while the UI adds or removes
     * clients, without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<DownloadInterface> mClients = new CopyOnWriteArrayList<>();      //UI Interface (Fragment, Activity)
    /**
     * Created lazily by the first download request, and created again if a previous pool has
     * terminated.
     */
    private ExecutorService mDownloadQueue;                                 //Download process thread queue
    /**
     * Keyed by URL. An entry is added in the DownloadRunnable constructor before submit, and
     * removed on completion, error or cancel. Pool threads remove entries too, so the map is
     * synchronized.
     */
    private Map<String, DownloadItem> mDownloadItemInfo;                //Information of content/thread mapping

    /**
     * WAITTING is set when an item is built and DOWNLOADING when its worker starts; no other state
     * is ever assigned.
     */
    public enum DOWNLOAD_STATE {
        WAITTING,
        DOWNLOADING;
    }

    public class DownloadExecutorBinder extends Binder {
        public DownloadExecutorService getService() {
            return DownloadExecutorService.this;
        }
    }

    public DownloadExecutorService() {}

    @Override
    public IBinder onBind(Intent intent) {
        Util.log("onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Util.log("onUnbind");
        return super.onUnbind(intent);
    }

    public void setClient(DownloadInterface client) {
        mClients.add(client);
    }

    public void removeClient(DownloadInterface client) {
        mClients.remove(client);
    }

    @Override
    public void onCreate() {

        Util.log("onCreate");
        super.onCreate();

        // The map only exists after onCreate, so every start or bound call depends on the service
        // having been created first.
        mDownloadItemInfo = Collections.synchronizedMap(new HashMap<String, DownloadItem>());
        mClients = new CopyOnWriteArrayList<>();
    }

    @Override
    public void onDestroy() {

        Util.log("onDestroy");
        super.onDestroy();

        mClients.clear();
        mClients = null;

        if (mDownloadQueue != null) {
            // shutdownNow interrupts the running workers and drops downloads that are still
            // queued.
            mDownloadQueue.shutdownNow();
            mDownloadQueue = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        int nResult = Service.START_NOT_STICKY;

        if (Util.IsEmpty(intent.getAction()).equals(ACTION_START_DOWNLOAD)) {

            /*
             * Check invalidate parameter (content download info)
             */
            if (Util.IsEmpty(intent.getStringExtra(PARAMETER_DOWNLOAD_URL)).equals("") ||
                    Util.IsEmpty(intent.getStringExtra(PARAMETER_FILE_PATH)).equals("")) {

                Util.showStackTrace("Invalid parameter! check PARAMETER_DOWNLOAD_URL or PARAMETER_FILE_PATH", true);
                return nResult;
            }

            String strDownloadUrl = intent.getStringExtra(PARAMETER_DOWNLOAD_URL);
            String strFilePath = intent.getStringExtra(PARAMETER_FILE_PATH);

            // A directory is refused because the worker writes both this path and this path plus
            // "_TEMP" as plain files.
            if (new File(strFilePath).isDirectory()) {
                Util.showStackTrace("filePath is a directory, not file", true);
                return nResult;
            }

            //Check same content is already process
            if (mDownloadItemInfo.get(strDownloadUrl) != null) {
                Util.log("content url(" + strDownloadUrl + ") thread already started!!");
                return nResult;
            }

            /*
             * Initialization Executor (Download Queue)
             */
            if (mDownloadQueue == null || mDownloadQueue.isTerminated()) {
                // One thread per available processor; on a 4-core device at most 4 downloads run
                // at once, and further items stay queued in the WAITTING state.
                final int availablePrecessors = Runtime.getRuntime().availableProcessors();
                mDownloadQueue = Executors.newFixedThreadPool(availablePrecessors);
            }

            /*
             * Execut content download task
             */
            try {
                // DownloadItem throws on an empty URL; the DownloadRunnable constructor registers
                // the item in the map and fires onDownloadWatting before submit, and the Future is
                // attached only after submit returns.
                DownloadItem item = new DownloadItem(strDownloadUrl, strFilePath);
                item.setFuture(mDownloadQueue.submit(new DownloadRunnable(item)));
            } catch (Exception e) {
                e.printStackTrace();
                return nResult;
            }

        } else if (Util.IsEmpty(intent.getAction()).equals(ACTION_STOP_DOWNLOAD)) {

            /*
             * Check invalidate parameter (content info)
             */
            if (Util.IsEmpty(intent.getStringExtra(PARAMETER_DOWNLOAD_URL)).equals("")) {
                Util.showStackTrace("Invalid parameter! check PARAMETER_DOWNLOAD_INFO_PARCEL", true);
                return nResult;
            }

            String strUrl = Util.IsEmpty(intent.getStringExtra(PARAMETER_DOWNLOAD_URL));
            if (mDownloadItemInfo.get(strUrl) != null) {

                Future<DownloadItem> future = mDownloadItemInfo.get(strUrl).getFuture();
                // Only a download that is still pending or running is cancelled; cancel(true)
                // interrupts its worker thread, and clients are told of the stop here rather than
                // by the worker.
                if (future.isDone() == false && future.isCancelled() == false) {
                    future.cancel(true);

                    for (DownloadInterface client : mClients) {
                        client.onDownloadStop(strUrl);
                    }

                    mDownloadItemInfo.remove(strUrl);
                }
            }

        } else {
            Util.showStackTrace("Invalid action! check intent action", true);
            return nResult;
        }

        // Returned only after an accepted start or any stop intent; every rejected intent returns
        // START_NOT_STICKY instead.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Execute process for download content
     * with a DownloadInterface callback for this item
     */
    public void excuteDownload(String strUrl, String strFilePath, DownloadInterface callBack) {

        // Unlike the start intent, this path neither checks for an empty file path nor refuses a
        // URL that is already in the map, and the callback gets every event for this item in
        // addition to the registered clients.
        if (new File(strFilePath).isDirectory()) {
            Util.showStackTrace("filePath is a directory, not file", true);
            return;
        }

        /*
         * Initialization Executor (Download Queue)
         */
        if (mDownloadQueue == null || mDownloadQueue.isTerminated()) {
            final int availablePrecessors = Runtime.getRuntime().availableProcessors();
            mDownloadQueue = Executors.newFixedThreadPool(availablePrecessors);
        }

        /*
         * Execut content download task
         */
        try {
            DownloadItem item = new DownloadItem(strUrl, strFilePath, callBack);
            item.setFuture(mDownloadQueue.submit(new DownloadRunnable(item)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel download item for url
     */
    public void cancelPreDownload(String strUrl) {

        // Same steps as the stop intent: cancel the pending or running Future, notify the clients,
        // then drop the map entry.
        if (isDownloading(strUrl)) {
            Future<DownloadItem> future = mDownloadItemInfo.get(strUrl).getFuture();
            if (future.isDone() == false && future.isCancelled() == false) {
                future.cancel(true);

                for (DownloadInterface client : mClients) {
                    client.onDownloadStop(strUrl);
                }

                mDownloadItemInfo.remove(strUrl);
            }
        }
    }

    /**
     * check is download working
     */
    public boolean isDownloading(String strUrl) {
        // True from the moment the item is queued until its entry is removed, so it covers both
        // waiting and downloading items.
        return (mDownloadItemInfo.get(strUrl) != null);
    }

    /**
     * real download process
     */
    private class DownloadRunnable implements Callable<DownloadItem> {

        private final DownloadItem mItem;

        /**
         * Runs on the caller's thread before submit, so onDownloadWatting is delivered
         * synchronously and the map entry exists before the task can start.
         */
        public DownloadRunnable(DownloadItem item) {

            mItem = item;

            for (DownloadInterface client : mClients) {
                client.onDownloadWatting(mItem.getUrl());
            }

            if (mItem.getCallBack() != null) {
                mItem.getCallBack().onDownloadWatting(mItem.getUrl());
            }

            mDownloadItemInfo.put(mItem.getUrl(), item);
        }

        @Override
        public DownloadItem call() {

            InputStream is = null;
            FileOutputStream fos = null;
            HttpURLConnection conn = null;

            for (DownloadInterface client : mClients) {
                client.onDownloadStart(mItem.getUrl());
            }

            if (mItem.getCallBack() != null) {
                mItem.getCallBack().onDownloadStart(mItem.getUrl());
            }

            mItem.setState(DOWNLOAD_STATE.DOWNLOADING);

            try {

                /*
                 * Parpere for download (file, path stream)
                 */
                URL url = new URL(mItem.getUrl());
                // Data is written to the "_TEMP" file and renamed to the final path only after a
                // full read, so the final path appears only when a download has finished.
                File tempFile = new File(mItem.getFilePath() + "_TEMP");
                File file = new File(mItem.getFilePath());
                if (tempFile == null || file == null) {
                    throw new Exception("Cann't make file");
                }

                byte data[] = new byte[2048];
                long currentSize = 0;
                boolean append = false;

                conn = (HttpURLConnection) url.openConnection();

                /*
                 * Resume download (move temp file)
                 * temp file is incomplete file (for download), also one left by an interrupted attempt
                 */
                if (file.length() > 0) {
                    // An existing final file is moved back to the temp name, so its bytes count as
                    // a partial download; for a complete 1000-byte file the request asks for
                    // "bytes=1000-", and a 416 reply then leads straight to renaming it back and
                    // reporting completion.
                    file.renameTo(tempFile);
                }
                if (tempFile.length() > 0) {
                    currentSize = tempFile.length();

                    // For a 4096-byte temp file the header is "Range: bytes=4096-", and append
                    // mode is selected for writing.
                    conn.setRequestProperty("Range", String.format("bytes=%s-", Long.toString(currentSize)));
                    append = true;
                }

                conn.setRequestMethod("GET");
                // Both connecting and each read give up after 5 seconds, and the timeout exception
                // goes to the error path.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.connect();

                /*
                 * Check open connecton for url
                 */
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {

                    /*
                     * Already Complete
                     * Check (Already exist complete file)
                     */
                    if (conn.getResponseCode() == 416) {
                        //Already Complete
                    } else if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                        throw new Exception("Invalid file path");
                    } else {
                        throw new Exception("HTTP error(" + conn.getResponseCode() + ")");
                    }

                } else {

                    // A server that ignores the Range header answers 200 with the whole file, so
                    // the download starts over instead of appending it.
                    if (append == true && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        append = false;
                        currentSize = 0;
                    }

                    // getContentLength gives -1 when the length is unknown or exceeds the int
                    // range, so the header is then parsed as a long.
                    long contentLength = conn.getContentLength();
                    if (contentLength == -1) {
                        String strContentLength = conn.getHeaderField("Content-Length");
                        if (Util.IsEmpty(strContentLength).equals("") == false) {
                            contentLength = Long.parseLong(strContentLength);
                        }
                    }

                    /*
                     * Check content length
                     */
                    long totalLength;
                    // With a 206 reply, Content-Length counts only the remaining bytes, so the
                    // total adds the bytes already saved: 3000 saved plus 7000 remaining gives
                    // 10000, and the first percent reported is 30.
                    if (append == true) {

                        //When finish to download for incomplete file(temp file) equal "Content-Length"(previous)
                        //An unknown length (-1) is read to its end below.
                        if (contentLength == 0) {
                            // A zero-length remainder means the temp file already holds
                            // everything, so it is renamed and completion is reported without
                            // reading the body; the finally block still runs.
                            tempFile.renameTo(file);
                            mDownloadItemInfo.remove(mItem.getUrl());

                            for (DownloadInterface client : mClients) {
                                client.onDownloadComplete(mItem.getUrl());
                            }

                            if (mItem.getCallBack() != null) {
                                mItem.getCallBack().onDownloadComplete(mItem.getUrl());
                            }

                            return null;
                        }

                        //Real file length (Content-Length + temp file size)
                        totalLength = contentLength + currentSize;
                    } else {
                        totalLength = contentLength;
                    }

                    int percent = 0;
                    if (currentSize == 0) {
                        percent = 0;
                    } else {
                        // Integer truncation: 3000 of 10000 bytes gives 30, and 9999 of 10000
                        // gives 99, so 100 is reported only once every byte has arrived.
                        percent = (int) (((float) currentSize / (float) totalLength) * 100.0F);
                    }

                    mItem.setPercent(percent);

                    /*
                     * Notification
                     */
                    for (DownloadInterface client : mClients) {
                        client.onDownloadPercent(mItem.getUrl(), percent);
                    }

                    if (mItem.getCallBack() != null) {
                        mItem.getCallBack().onDownloadPercent(mItem.getUrl(), percent);
                    }

                    /*
                     * Content data size is checked against free space only when it is known
                     */
                    if (contentLength != -1) {

                        // The remaining size is compared with the free space in the temp file's
                        // folder; an equal amount already counts as not enough and is reported as
                        // an error.
                        if (contentLength >= FileManager.getInstance(getApplicationContext()).getAvailableMemorySize(tempFile.getParentFile())) {
                            throw new Exception(getResources().getString(R.string.not_enough_storage));
                        }
                    }

                    is = conn.getInputStream();
                    // With append false the temp file is truncated, so a 200 reply overwrites any
                    // stale partial data instead of adding to it.
                    fos = new FileOutputStream(tempFile, append);

                    int length = 0;
                    while ((length = is.read(data)) != -1) {

                        // Sleeping 1 ms per chunk of up to 2048 bytes slows the read loop, and it
                        // is also where an interrupt from cancel or shutdownNow surfaces as an
                        // InterruptedException.
                        Thread.sleep(1);

                        currentSize += length;
                        fos.write(data, 0, length);

                        // Callbacks fire only when the whole-number percent changes, so at
                        // most about 101 per download, and only when the length is known.
                        int nProgressIdx = (int) (((float) currentSize / (float) totalLength) * 100.0F);
                        if (contentLength > 0 && nProgressIdx != mItem.getPercent()) {
                            mItem.setPercent(nProgressIdx);

                            for (DownloadInterface client : mClients) {
                                client.onDownloadPercent(mItem.getUrl(), nProgressIdx);
                            }

                            if (mItem.getCallBack() != null) {
                                mItem.getCallBack().onDownloadPercent(mItem.getUrl(), nProgressIdx);
                            }
                        }
                    }
                }

                /*
                 * Rename completed file (temp file to actual file)
                 */
                tempFile.renameTo(file);

                /*
                 * Download Complete
                 */
                for (DownloadInterface client : mClients) {
                    // The rename happens before these callbacks, so a listener told of completion
                    // can already open the final file.
                    client.onDownloadComplete(mItem.getUrl());
                }

                if (mItem.getCallBack() != null) {
                    mItem.getCallBack().onDownloadComplete(mItem.getUrl());
                }

                /*
                 * Remove to item in queue
                 */
                mDownloadItemInfo.remove(mItem.getUrl());

            } catch(Exception e) {
                // Any failure, including an interrupt, is reported to the clients and the callback
                // with the exception's message; the temp file is kept, so a later start resumes
                // from it.
                Util.showStackTrace(e.getMessage(), true);

                for (DownloadInterface client : mClients) {
                    client.onDownloadError(mItem.getUrl(), e.getMessage());
                }

                if (mItem.getCallBack() != null) {
                    mItem.getCallBack().onDownloadError(mItem.getUrl(), e.getMessage());
                }

                /*
                 *  Remove to item in queue
                 */
                mDownloadItemInfo.remove(mItem.getUrl());
            } finally {

                // Runs on every exit path, including the early return for an empty remainder, so
                // streams and the connection are always released.
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        Util.showStackTrace(e.getMessage(), false);
                    }
                }

                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        Util.showStackTrace(e.getMessage(), false);
                    }
                }

                if (conn != null) {
                    conn.disconnect();
                }

                /*
                 * Self stop
                 */
                if (mClients.size() <= 0 && mDownloadItemInfo.size() <= 0) {
                    // Checked by each worker as it finishes: the service stops once no clients are
                    // registered and no items remain in the map.
                    stopSelf();
                }
            }

            // This becomes the Future's result; the early-completion path above returns null
            // instead.
            return mItem;
        }
    }

    /**
     * Per-URL record shared between the service and its worker; percent holds the last value
     * reported, which the read loop compares against to suppress repeat callbacks.
     */
    public class DownloadItem {

        private String url;
        private DOWNLOAD_STATE state;
        private String filePath;
        private int percent;
        private Future<DownloadItem> future;
        private DownloadInterface callBack = null;

        /**
         * Throws on an empty URL; items built this way have no callback, so only registered
         * clients hear about them.
         */
        public DownloadItem(String url, String filePath) throws Exception {

            if (Util.IsEmpty(url).equals("")) {
                throw new Exception("DownloadItem constructor url is invalidate");
            }

            this.url = url;
            state = DOWNLOAD_STATE.WAITTING;
            this.percent = 0;
            this.filePath = filePath;
        }

        /**
         * The callback may be null, and each worker checks for null before every call.
         */
        public DownloadItem(String url, String filePath, @Nullable DownloadInterface callBack) throws Exception {

            if (Util.IsEmpty(url).equals("")) {
                throw new Exception("DownloadItem constructor url is invalidate");
            }

            this.url = url;
            state = DOWNLOAD_STATE.WAITTING;
            this.percent = 0;
            this.filePath = filePath;
            this.callBack = callBack;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public DOWNLOAD_STATE getState() {
            return state;
        }

        public void setState(DOWNLOAD_STATE state) {
            this.state = state;
        }

        public String getFilePath() {
            return filePath;
        }

        public int getPercent() {
            return percent;
        }

        public void setPercent(int percent) {
            this.percent = percent;
        }

        public Future<DownloadItem> getFuture() {
            return future;
        }

        public void setFuture(Future<DownloadItem> future) {
            this.future = future;
        }

        public DownloadInterface getCallBack() {
            return this.callBack;
        }

    }
}
