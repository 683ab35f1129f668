package app.module.core.ui.activity.create;

import com.zhouyou.http.exception.ApiException;

/**
 * 创建房间的结果：201 为已创建，其余状态码（400、401 ...）为失败，都以 ApiException 的 code 交回
 */
public interface CreateRoomCallback {
    void onCreateResult(ApiException e);
}
