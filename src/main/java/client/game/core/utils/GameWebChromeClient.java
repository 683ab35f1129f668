/*
 * Forwards WebView events to the page's Handler as messages. The title goes with 2200, and
 * file-chooser requests go with 2201 or 2202, each carrying the callback the page must complete.
 */
package client.game.core.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brivatia.pgygame.bean.UploadFileParams;

/**
 * 网页标题发给 BaseWebView 的 handler（2200）；网页选择文件：2201 旧接口的单个文件，2202 文件选择参数
 */
public class GameWebChromeClient extends WebChromeClient {
    private final Handler handler;

    public GameWebChromeClient(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        Message.obtain(handler, 2200, title).sendToTarget();
    }

    /** Android 4.1 至 4.4 的 WebView 调用 */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // This is not an override: the old WebView calls it by name, so its signature must stay as
        // it is.
        Message.obtain(handler, 2201, uploadMsg).sendToTarget();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        UploadFileParams params = new UploadFileParams();
        params.setFilePathCallback(filePathCallback);
        params.setFileChooserParams(fileChooserParams);
        Message.obtain(handler, 2202, params).sendToTarget();
        // Returning true tells the WebView the request is handled, so the page must later call the
        // callback, passing null to cancel.
        return true;
    }
}
