/*
 * Base activity that gives each subclass a presenter from createPresenter, attaches it to the
 * activity in onCreate, and in onDestroy detaches it before disposing its disposables.
 */
package com.brivatia.pgygame.base.mvp;

import android.os.Bundle;

import androidx.annotation.Nullable;

import common.module.core.base.presenter.BasePresenter;

import com.brivatia.pgygame.base.BaseActivity;

public abstract class BaseView<P extends BasePresenter,CONTRACT> extends BaseActivity {

    public P presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
        presenter.getDisposables().dispose();

    }

    /**
     * Called once in each onCreate; the result is used at once by attachView, so it must not be
     * null.
     */
    public abstract P createPresenter();

}
