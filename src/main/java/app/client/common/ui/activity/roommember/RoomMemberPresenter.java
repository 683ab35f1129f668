/*
 * Fetches the members of one room by id and passes either the list or the error to the callback
 * cached from the activity when it attached.
 */
package app.client.common.ui.activity.roommember;

import com.brivatia.pgygame.bean.RoomMember;
import com.brivatia.pgygame.ui.activity.room_member.RoomMemberActivity;
import com.google.gson.reflect.TypeToken;
import com.zhouyou.http.exception.ApiException;

import java.util.List;

import app.client.common.util.HttpHelper;
import common.module.core.base.presenter.BasePresenter;

/**
 * 房间成员页：成员列表交给界面的 createMembersCallback()
 */
public class RoomMemberPresenter extends BasePresenter<RoomMemberActivity> {
    private RoomMemberView callback;
    private final Model model = new Model();

    @Override
    public void attachView(Object view) {
        super.attachView(view);
        // Cached here, so loadRoomMembers needs attachView to have run first.
        callback = getView().createMembersCallback();
    }

    public Model getModel() {
        return model;
    }

    public class Model {
        /** GET rooms/{roomid}/members */
        public void loadRoomMembers(int roomId) {
            // The room id goes into the path; for example, room 12 gives rooms/12/members. Errors
            // are handed on cast to ApiException.
            addDisposable(HttpHelper.get("rooms/" + roomId + "/members").<List<RoomMember>>execute(new TypeToken<List<RoomMember>>() {
            }.getType()).subscribe(callback::onMembersLoaded, e -> callback.onMembersError((ApiException) e)));
        }
    }
}
