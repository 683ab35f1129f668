/*
 * Lets the user pick a room avatar from a grid and hands the choice back to the calling screen.
 * The current head image URL arrives in the "room_head" extra and is shown at the top, and the
 * presenter's model is then asked for the avatar list. The callback from createAvatarsCallback
 * passes that list to showRoomAvatars, which builds a three-column grid. Tapping an item, if the
 * account may set room heads, checks it, previews its image and records its id. confirmSelection
 * returns the id and image with result code 1, or shows a toast while nothing has been picked.
 */
package com.brivatia.pgygame.ui.activity.room_head;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.client.common.account.AccountManager;
import app.client.common.ui.activity.roomhead.RoomHeadPresenter;
import app.client.common.ui.activity.roomhead.RoomHeadView;
import app.client.common.util.AppUtils;
import com.brivatia.pgygame.util.ListUtils;
import com.brivatia.pgygame.util.ImageLoader;
import com.brivatia.pgygame.util.LogUtils;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.adapter.RoomAvatarAdapter;
import com.brivatia.pgygame.base.mvp.BaseView;
import com.brivatia.pgygame.bean.RoomAvatar;
import com.brivatia.pgygame.widget.GridItemDecoration;

import java.util.List;

public class RoomHeadActivity extends BaseView<RoomHeadPresenter, RoomHeadView> {

    public static final String TAG = RoomHeadActivity.class.getSimpleName();
    public ImageView avatarView;
    /**
     * Id of the picked avatar; -1 means nothing has been picked yet, and confirmSelection refuses
     * to finish while it is negative.
     */
    public int avatarId;
    /**
     * Image URL to return; it starts as the one passed in and is replaced by the image of each
     * avatar the user taps.
     */
    public String roomHead;

    @Override
    public void handleError(Throwable throwable) {
        LogUtils.e(TAG, "handleApiException : " + throwable.getMessage());
    }

    @Override
    public RoomHeadPresenter createPresenter() {
        return new RoomHeadPresenter();
    }

    public RoomHeadView createAvatarsCallback() {
        // Adapts the view callback to showRoomAvatars so a loaded avatar list reaches the grid.
        return roomAvatars -> showRoomAvatars(roomAvatars);
    }

    @Override
    public void initListeners() {
        avatarView = findViewById(R.id.iv_avatar);
        Intent intent = getIntent();
        if (intent != null) {
            roomHead = intent.getStringExtra("room_head");
            ImageLoader.loadImage(this, roomHead, avatarView);
        }
        // Reset to the "nothing picked" value so pressing confirm before any tap shows a toast
        // instead of returning a result.
        avatarId = -1;
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.room_head);
        // The back and confirm listeners are wired before the avatar request is sent.
        initData();
        showLoading();
        presenter.getModel().loadRoomAvatars();
    }

    @Override
    public void initData() {
        findViewById(R.id.fl_back).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.g_button).setOnClickListener(view -> confirmSelection());
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_head_room);
        initListeners();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public final void confirmSelection() {
        if (avatarId >= 0) {
            Intent intent = new Intent();
            intent.putExtra("avatarid", avatarId);
            intent.putExtra("room_head", roomHead);
            // Result code 1 rather than RESULT_OK (-1), so the caller must test for 1 to read
            // "avatarid" and "room_head".
            setResult(1, intent);
            finish();
        } else {
            showToast(R.string.please_choose_avatar);
        }
    }

    private void showRoomAvatars(List<RoomAvatar> roomAvatars) {
        // A null or empty list returns early, so the grid is never given an adapter or layout
        // manager.
        if (ListUtils.isEmpty(roomAvatars)) return;
        LogUtils.d(TAG, "handleRoomAvatarsResult :" + roomAvatars.toString());
        RoomAvatarAdapter roomAvatarAdapter = new RoomAvatarAdapter(R.layout.item_room_avatar, roomAvatars);
        RecyclerView recyclerView = findViewById(R.id.rv_avatar);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // 10 dp of spacing, converted to pixels for this screen, in both directions between grid
        // cells.
        recyclerView.addItemDecoration(new GridItemDecoration(AppUtils.dp2px(10,this),AppUtils.dp2px(10,this)));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(roomAvatarAdapter);
        roomAvatarAdapter.setOnItemClickListener((adapter, view, position) -> {
            RoomAvatar selectedAvatar = roomAvatars.get(position);
            // The permission check runs before any state changes, so a denied tap keeps the
            // previous selection, preview and avatarId.
            if (!AccountManager.canSetRoomHead()) {
                AppUtils.handleNoRoomHeadRight(RoomHeadActivity.this);
                return;
            }
            // only the clicked avatar stays checked
            for (RoomAvatar roomAvatar : roomAvatars) {
                // Clears every other check mark; for example, tapping position 2 in a list of four
                // leaves only the third item checked.
                roomAvatar.setCheck(roomAvatars.indexOf(roomAvatar) == position);
            }
            roomAvatarAdapter.setNewData(roomAvatars);
            roomHead = selectedAvatar.getImg();
            ImageLoader.showImage(RoomHeadActivity.this, roomHead, avatarView);
            avatarId = selectedAvatar.getAvatarid();
        });
    }
}
