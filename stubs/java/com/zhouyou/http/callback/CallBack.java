// Stand-in for RxEasyHttp's CallBack: onStart and onCompleted have empty bodies here, as the
// app's anonymous callbacks override only onSuccess and onError.
package com.zhouyou.http.callback;

import com.zhouyou.http.exception.ApiException;

public abstract class CallBack<T> {
    public void onStart() {
    }

    public void onCompleted() {
    }

    public abstract void onError(ApiException e);

    public abstract void onSuccess(T t);
}
