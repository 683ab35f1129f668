package app.client.core.ui.presenter.findpassword;

import common.module.core.base.presenter.BasePresenter;

/**
 * 找回密码页（页面只展示，暂无请求）
 */
public class FindPasswordPresenter extends BasePresenter<Object> {
}
