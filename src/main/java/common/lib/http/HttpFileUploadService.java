/*
 * Sends multipart/form-data POST uploads from an Android service that clients can both start and
 * bind to. Each start command with ACTION_UPLOAD carries a target URL and a list of parameter and
 * file items, and these go to an UploadRunnable on a shared executor. The runnable writes each
 * item as a form part and streams file bodies through uploadFile. It then reads the JSON response
 * and reports start, progress, completion or error to every registered client. Clients register
 * through setClient on the instance returned by the binder, and callbacks arrive on the pool
 * thread that runs the upload.
 */
package common.lib.http;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import common.lib.utility.JSONParser;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class HttpFileUploadService extends Service {

    public static final String ACTION_UPLOAD = "ACTION_UPLOAD";

    public static final String URL = "URL";
    public static final String UPLOAD_ITEM_LIST = "UPLOAD_ITEM_LIST";

    /**
     * Serves both as the chunk length for chunked streaming and as the upper limit for each file
     * read (1 MiB).
     */
    private final int maxBufferSize = 1024 * 1024;

    /**
     * Shared by all start commands; onDestroy shuts it down.
     */
    private ExecutorService mUploadQueue;

    /**
     * Holds only the list from the latest start command; each running task keeps its own
     * reference.
     */
    private ArrayList<HttpFileUploadItem> mItemList;
    /**
     * Copy-on-write, so clients can be added or removed while a pool thread is iterating to
     * deliver callbacks.
     */
    private CopyOnWriteArrayList<HttpFileUploadServiceInterface> mClients = new CopyOnWriteArrayList<HttpFileUploadServiceInterface>();
    private final HttpFileUploadServiceBinder mBinder = new HttpFileUploadServiceBinder();

    private String url;

    /**
     * These pieces frame every part; the boundary must match the one declared in the Content-Type
     * header, so a part opens with "--formdata" CRLF and the body ends with "--formdata--" CRLF.
     */
    private String lineEnd = "\r\n";
    private String twoHyphens = "--";
    private String boundary = "formdata";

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

    @Override
    public void onCreate() {
        Util.log("onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Util.log("onStartCommand");
        // Intents with any other action are logged and ignored.
        if (Util.IsEmpty(intent.getAction()).equals(ACTION_UPLOAD)) {
            url = intent.getStringExtra(URL);
            mItemList = intent.getParcelableArrayListExtra(UPLOAD_ITEM_LIST);
            // Expects the item-list extra to be present, because size() is called on it directly.
            Util.log(url + ", " + mItemList.size());
            // The pool is created lazily and replaced only once it has terminated. Up to three
            // uploads run at once, and each task keeps the url and mItemList of its own start
            // command.
            if (mUploadQueue == null || mUploadQueue.isTerminated()) {
                mUploadQueue = Executors.newFixedThreadPool(3);
            }
            mUploadQueue.submit(new UploadRunnable(url, mItemList));
        } else {
            Util.log("onStartCommand action is not upload");
        }

        // If the process is killed, the system does not recreate the service to redeliver a
        // pending upload.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Util.log("onDestroy");
        if (mUploadQueue != null) {
            // Uploads already submitted still finish, but no new task is accepted.
            mUploadQueue.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Exceptions from the upload body are caught inside call and reported through onError, so the
     * Future from submit only ever yields null.
     */
    private class UploadRunnable implements Callable<Void> {

        private final String url;
        private final ArrayList<HttpFileUploadItem> mItemList;

        UploadRunnable(String url, ArrayList<HttpFileUploadItem> itemList) {
            this.url = url;
            this.mItemList = itemList;
        }

        public Void call() throws Exception {
            DataOutputStream dos = null;
            HttpURLConnection conn = null;
            try {

                // Only FILE items produce progress, so clients learn how many progress streams to
                // expect; for items [param, file, file] this gives onStart(2).
                int fileCnt = 0;
                for (int i = 0; i < mItemList.size(); i++) {
                    if (mItemList.get(i).getType() == HttpFileUploadItem.UPLOAD_ITEM_TYPE.FILE) {
                        fileCnt++;
                    }
                }

                for (HttpFileUploadServiceInterface client : mClients) {
                    client.onStart(fileCnt);
                }

                URL connectURL = new URL(url);
                conn = (HttpURLConnection) connectURL.openConnection();

                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                // The boundary here has to be the same value the part headers and the closing line
                // use.
                conn.setRequestProperty("Content-Type", "multipart/form-data; charset=UTF-8; boundary=" + boundary);
                conn.setRequestProperty("User-Agent", HttpRequest.HEADER_USER_AGENT_VALUE);
                conn.setRequestProperty(HttpRequest.HEADER_ACCEPT_LANGUAGE, SystemUtil.getLanguage(getApplicationContext()));

                // Sends the cookies CookieHelper holds for this URL, so the upload carries the
                // same session as HttpRequest calls.
                conn.setRequestProperty("Cookie", CookieHelper.getCookieString(getApplicationContext(), url));

                // Chunked mode sends the body as it is written, without needing its total length
                // or buffering it in memory first.
                conn.setChunkedStreamingMode(maxBufferSize);

                dos = new DataOutputStream(conn.getOutputStream());

                // fileIndex is 1-based and grows only on FILE items, so in the [param, file, file]
                // example progress arrives for indices 1 and 2. The switch has no default case, so
                // any other item type writes nothing.
                for (int i = 0, fileIndex = 1; i < mItemList.size(); i++) {
                    switch (mItemList.get(i).getType()) {
                        case PARAMETER:
                            dos.write(getParameter(mItemList.get(i).getName(), mItemList.get(i).getValue()).getBytes("UTF-8"));
                            break;
                        case FILE:
                            // getValue supplies the filename shown to the server, while getPath
                            // supplies the bytes that are read.
                            dos.write(getFileHeader(mItemList.get(i).getName(), mItemList.get(i).getValue()).getBytes("UTF-8"));

                            uploadFile(mItemList.get(i).getPath(), dos, fileIndex++);
                            break;
                    }
                }

                // The closing boundary ends the multipart body.
                dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                // This call finishes sending the request and waits for the server's status.
                int status = conn.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    String result = HttpRequest.s2s(conn.getInputStream());
                    // An HTTP 200 with an empty body triggers no client callback at all.
                    if (!Util.IsEmpty(result).equals("")) {
                        JSONObject json = JSONParser.getJSONObject(result);
                        // Expects a body shaped like {"result":{"code":200}}; on that code clients
                        // get the raw string, and on any other code they get result.msg.
                        if (JSONParser.getJSONInteger(JSONParser.getJSONObject(json, "result"), "code") == 200) {
                            for (HttpFileUploadServiceInterface client : mClients) {
                                client.onCompleted(result);
                            }
                        } else {
                            for (HttpFileUploadServiceInterface client : mClients) {
                                client.onError("Upload error = " + JSONParser.getJSONString(JSONParser.getJSONObject(json, "result"), "msg"));
                            }
                        }
                    }
                } else {
                    for (HttpFileUploadServiceInterface client : mClients) {
                        client.onError("Upload error code = " + status);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                for (HttpFileUploadServiceInterface client : mClients) {
                    client.onError("Upload Exception = " + e.getMessage());
                }
                // The finally block still runs before this return.
                return null;
            } finally {
                if (dos != null) {
                    try {
                        // Failures while closing are ignored, because the outcome has already been
                        // reported.
                        dos.flush();
                        dos.close();
                    } catch (IOException e) {
                    }
                }

                if (conn != null) {
                    conn.disconnect();
                }

                // Nobody is listening any more, so the service can end itself
                if (mClients.size() <= 0) {
                    stopSelf();
                }
            }

            return null;
        }

    }

    /**
     * Returns the service object itself, which works only for clients bound from the same process.
     */
    public class HttpFileUploadServiceBinder extends Binder {
        public HttpFileUploadService getService() {
            return HttpFileUploadService.this;
        }
    }

    /**
     * The list allows duplicates, so adding a client twice doubles its callbacks; removeClient
     * drops only one occurrence.
     */
    public void setClient(HttpFileUploadServiceInterface client) {
        mClients.add(client);
    }

    public void removeClient(HttpFileUploadServiceInterface client) {
        mClients.remove(client);
    }

    /**
     * Copies the file in chunks of at most maxBufferSize and notifies clients only when the whole
     * percent changes. Exceptions are logged and rethrown, so call() reports the upload as failed
     * instead of sending a broken part.
     */
    private void uploadFile(String file_path, DataOutputStream dos, int fileindex) throws IOException {
        FileInputStream source = null;

        File uploadFile = new File(file_path);
        // The file length is the denominator for the progress percentage.
        long totalSize = uploadFile.length();
        int previousPercent = 0, bytesRead, bufferSize, bytesAvailable;
        int currentBytes = 0;

        try {
            source = new FileInputStream(uploadFile);

            bytesAvailable = source.available();
            // Reads are sized by available() and capped at maxBufferSize; the loop ends once read
            // returns 0 or -1.
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];
            bytesRead = source.read(buffer, 0, bufferSize);

            while (bytesRead > 0) {
                currentBytes += bufferSize;
                dos.write(buffer, 0, bufferSize);

                bytesAvailable = source.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = source.read(buffer, 0, bufferSize);

                // For a 2621440-byte file the chunks give 1048576/2621440*100 = 40, then 80, then
                // 100, so clients see three notifications.
                int percent = (int) Math.floor(currentBytes / (float) totalSize * 100);
                Util.log("bytesRead = " + bytesRead + ", bufferSize = " + bufferSize + ", percent = " + percent);
                Util.log("current = " + currentBytes + ", totalSize = " + totalSize + ", percent = " + percent );
                // previousPercent starts at 0, so a reading of 0% is never reported.
                if (percent != previousPercent) {
                    for (HttpFileUploadServiceInterface client : mClients) {
                        client.onProgress(fileindex, percent);
                    }
                    previousPercent = percent;
                }
            }

            Util.log("wirte file end");
            // The CRLF closes the file part before the next boundary or the closing line.
            dos.writeBytes(lineEnd);
        } catch (Exception e) {
            Util.log(e.getMessage());
            e.printStackTrace();
            throw e;
        } finally {
            Util.log("finally");
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * For key "name" and value "a", this yields "--formdata", the Content-Disposition line, an
     * empty line, then "a", with each line ended by CRLF.
     */
    private String getParameter(String key, String value) {
        return new String(twoHyphens + boundary + lineEnd
                + "Content-Disposition: form-data; name=\""
                + key + "\"" + lineEnd
                + lineEnd + value + lineEnd);
    }

    /**
     * Ends with an empty line, so the file bytes written next become the part body.
     */
    private String getFileHeader(String fieldName, String fileName) {
        return twoHyphens + boundary + lineEnd
                + "Content-Disposition: form-data; name=\""
                + fieldName + "\"; filename=\""
                + fileName + "\"" + lineEnd
                + lineEnd;
    }

}
