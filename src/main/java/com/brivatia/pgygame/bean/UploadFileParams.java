/*
 * Keeps together the ValueCallback that receives the chosen file Uris and the FileChooserParams of
 * a WebChromeClient file-chooser request, so both can be passed around as one object. Both fields
 * start null and are filled only by the setters.
 */
package com.brivatia.pgygame.bean;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public class UploadFileParams {

    private ValueCallback<Uri[]> filePathCallback;
    private WebChromeClient.FileChooserParams fileChooserParams;

    public WebChromeClient.FileChooserParams getFileChooserParams() {
        return fileChooserParams;
    }

    public ValueCallback<Uri[]> getFilePathCallback() {
        return filePathCallback;
    }

    public void setFileChooserParams(WebChromeClient.FileChooserParams fileChooserParams) {
        this.fileChooserParams = fileChooserParams;
    }

    public void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
    }
}
