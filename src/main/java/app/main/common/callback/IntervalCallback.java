/*
 * Passes each value from an RxJava timer to onTick together with its Disposable, so a tick can
 * cancel the timer itself.
 */
package app.main.common.callback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 定时器的每一次计时，连同订阅（用于取消）一起交给 onTick
 */
public abstract class IntervalCallback<T> implements Observer<T> {
    private Disposable disposable;

    public abstract void onTick(T t, Disposable d);

    @Override
    public void onSubscribe(Disposable d) {
        // onSubscribe arrives before any onNext, so onTick always receives this disposable.
        disposable = d;
    }

    @Override
    public void onNext(T t) {
        onTick(t, disposable);
    }

    /**
     * Errors and completion are ignored.
     */
    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
