/*
 * Holds the attached view and a CompositeDisposable for a presenter's requests. attachView casts
 * without a check, so a view of the wrong type fails only where getView()'s result is used as V.
 */
package common.module.core.base.presenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * MVP 基类：持有界面与请求订阅。
 * V 是界面（Activity / Fragment）的类型；子类的 model 通过 getView() 调用界面的回调工厂
 * （createCallback() 等）或公开方法把结果交回界面。
 */
public abstract class BasePresenter<V> {
    private V view;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @SuppressWarnings("unchecked")
    public void attachView(Object view) {
        this.view = (V) view;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        // Model callbacks that arrive after detachView should test this, because getView() then
        // returns null.
        return view != null;
    }

    public void checkViewAttached() {
        if (!isViewAttached()) {
            throw new IllegalStateException("view not attached, call attachView(view) first");
        }
    }

    /** 界面销毁时由 BaseView / BaseFragmentView 统一 dispose */
    public CompositeDisposable getDisposables() {
        return disposables;
    }

    public void addDisposable(Disposable disposable) {
        // Once the composite has been disposed, add() disposes new items immediately instead of
        // keeping them.
        disposables.add(disposable);
    }
}
