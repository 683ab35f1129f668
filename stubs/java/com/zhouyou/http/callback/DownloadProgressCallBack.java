// Stand-in for RxEasyHttp's DownloadProgressCallBack: progress while the file is written, then
// onComplete with the saved file's path.
package com.zhouyou.http.callback;

public abstract class DownloadProgressCallBack<T> extends CallBack<String> {
    public abstract void update(long bytesRead, long contentLength, boolean done);

    public abstract void onComplete(String path);

    @Override
    public void onSuccess(String path) {
        onComplete(path);
    }
}
