/*
 * Static slots through which the room-creation and acceleration presenters publish their models
 * for other code to reach. Each register replaces the previous model, so the last one registered
 * wins, and the getters return null until a register call.
 */
package com.brivatia.pgygame.ui.activity.create_room;

import app.module.core.ui.activity.accelerate.AccelerateRoomPresenter;
import app.module.core.ui.activity.create.CreatePresenter;

/**
 * 创建房间页与加速页的 model，由各自的 presenter 在 attachView 时登记，结果交回登记它的页面
 */
public final class GameServices {
    private static CreatePresenter.RoomModel roomModel;
    private static AccelerateRoomPresenter.AccelerateModel accelerateModel;

    private GameServices() {
    }

    public static CreatePresenter.RoomModel roomModel() {
        return roomModel;
    }

    public static AccelerateRoomPresenter.AccelerateModel accelerateModel() {
        return accelerateModel;
    }

    /**
     * The overload is chosen by model type, so each call fills only its own slot.
     */
    public static void register(CreatePresenter.RoomModel model) {
        roomModel = model;
    }

    public static void register(AccelerateRoomPresenter.AccelerateModel model) {
        accelerateModel = model;
    }
}
