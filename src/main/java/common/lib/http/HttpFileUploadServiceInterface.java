/*
 * Receives an upload's file count, per-file percent progress, and final result or error.
 */
package common.lib.http;

public interface HttpFileUploadServiceInterface {

    void onStart(int maxCnt);

    void onProgress(int which, int percentage);

    void onCompleted(String result);

    void onError(String msg);

}
