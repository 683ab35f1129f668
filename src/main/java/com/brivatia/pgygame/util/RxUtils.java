/*
 * Supplies RxJava transformers that run subscription work on the io scheduler and deliver results
 * on the Android main thread, plus a helper that disposes several subscriptions at once. The five
 * Observable variants all return the lambda built by applySchedulers, and the Flowable one repeats
 * the same chain for backpressured streams.
 */
package com.brivatia.pgygame.util;

import io.reactivex.FlowableTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 线程切换：io 线程执行，主线程回调
 */
public final class RxUtils {
    private RxUtils() {
    }

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        // subscribeOn sets where the upstream work starts and observeOn sets where downstream
        // callbacks run, so apply this with compose() before subscribing.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> ioToMain() {
        return applySchedulers();
    }

    public static <T> ObservableTransformer<T, T> ioMain() {
        return applySchedulers();
    }

    public static <T> ObservableTransformer<T, T> ioMainSchedulers() {
        return applySchedulers();
    }

    public static <T> ObservableTransformer<T, T> observableSchedulers() {
        return applySchedulers();
    }

    public static <T> FlowableTransformer<T, T> flowableSchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static void dispose(Disposable... disposables) {
        // Null entries and ones already disposed are skipped, so fields that were never assigned
        // can be passed as they are.
        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }
}
