// Stand-in for Umeng U-Link's MobclickLink: resolves a link locally, without the Umeng server:
// its path and query parameters go to onLink, a link without a path to onError.
package com.umeng.umlink;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class MobclickLink {
    public static void handleUMLinkURI(Context context, Uri uri, UMLinkListener listener) {
        if (uri == null || TextUtils.isEmpty(uri.getPath())) {
            listener.onError("no link path");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        listener.onLink(uri.getPath(), params);
    }
}
