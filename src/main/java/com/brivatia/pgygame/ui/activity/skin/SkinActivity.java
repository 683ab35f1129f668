/*
 * Shows a three-column grid of six skins and applies the one the user picks. initListeners copies
 * the skin in use from ThemeColors into currentSkinValue, and buildSkinList uses that value to
 * flag the matching entry. startSkinLoad then asks the model for an advert (non-VIP only) and
 * builds the loading dialog. A tap goes through changeSkin to the model's setSkin, and the answer
 * comes back to the callback, where a 204 ApiException leads to applySkin. applySkin stores the
 * skin globally, broadcasts it over EventBus and re-flags the list, with currentSkinValue as the
 * state all these steps share.
 */
package com.brivatia.pgygame.ui.activity.skin;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.brivatia.pgygame.dialog.LoadingDialog;
import com.brivatia.pgygame.helper.DialogHelper;
import app.client.core.helper.ThemeColors;
import app.main.core.mvp.module.skin.SkinCallback;
import app.main.core.mvp.module.skin.SkinPresenter;
import com.brivatia.pgygame.util.GradeUtils;
import app.main.core.util.ObjectUtils;
import com.brivatia.pgygame.util.WebUrlUtils;
import app.main.core.transform.ImageTransformation;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brivatia.pgygame.R;
import com.brivatia.pgygame.adapter.SkinAdapter;
import com.brivatia.pgygame.base.mvp.BaseView;
import com.brivatia.pgygame.bean.AdverInfo;
import com.brivatia.pgygame.bean.EventBusMsg;
import com.brivatia.pgygame.bean.SkinInfo;
import com.zhouyou.http.exception.ApiException;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤主题页面
 */
public class SkinActivity extends BaseView<SkinPresenter, SkinCallback> {

    /**
     * Set in initListeners; the advert callbacks and the Glide listener either hide this view or
     * load the picture into it.
     */
    public ImageView adImageView;
    public SkinAdapter skinAdapter;
    /**
     * The skin value the grid treats as selected. changeSkin sets it before the server answers,
     * and it goes back to ThemeColors.skinValue when that answer is not a 204.
     */
    public String currentSkinValue;
    public List<SkinInfo> skinList;
    /**
     * Created in startSkinLoad, which runs after initListeners. onDestroy and the set-skin
     * callback both close it and assume it exists.
     */
    public LoadingDialog loadingDialog;

    /**
     * Presenter results come back here. onSetSkinError is the only caller of applySkin in this
     * class, and it calls it only for code 204.
     */
    public SkinCallback createCallback() {
        return new SkinCallback() {

            @Override
            public void onSetSkinError(Throwable e) {
                loadingDialog.close();
                // Anything but 204 leaves the skin unchanged, so the selection goes back to the
                // skin in use and can be picked again.
                if (!(e instanceof ApiException && ((ApiException) e).getCode() == 204)) currentSkinValue = ThemeColors.skinValue;
                if (e instanceof ApiException) {
                    int code = ((ApiException) e).getCode();
                    switch (code) {
                        case 401:
                            GradeUtils.handleUnauthorized(SkinActivity.this);
                            break;
                        case 204:
                            showToast(R.string.setup_success);
                            applySkin();
                            break;
                        default:
                            showToast(R.string.connect_server_error);
                            break;
                    }
                } else {
                    // Failures that are not an ApiException carry no code, so they get the generic
                    // server-error toast.
                    showToast(R.string.connect_server_error);
                }
            }

            @Override
            public void onAdvertEmpty() {
                // With no advert, the image view is removed from the layout rather than left
                // blank.
                adImageView.setVisibility(View.GONE);
            }

            @Override
            public void onAdvertLoaded(AdverInfo data) {
                showAdvertisement(data);
            }
        };
    }

    @Override
    public SkinPresenter createPresenter() {
        return new SkinPresenter();
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onSkinItemClick(BaseQuickAdapter adapter, View view, int position) {
        // position indexes skinList directly, which works because the adapter was built on this
        // same list.
        SkinInfo skinInfo = skinList.get(position);
        changeSkin(skinInfo);
    }

    /**
     * Checks run in this order: skins without a value are ignored, level-1 skins need VIP, and the
     * skin already in use is skipped. Example: a non-VIP tap on "blue" (level 1) only opens the
     * VIP dialog and sends no request.
     */
    public final void changeSkin(SkinInfo skinInfo) {
        if (skinInfo == null || TextUtils.isEmpty(skinInfo.getSkinValue())) return;

        if (skinInfo.getLevel() == 1 && !DialogHelper.isVip()) {
            DialogHelper.showVipDialog(this);
            return;
        }

        if (currentSkinValue.equals(skinInfo.getSkinValue())) return;

        loadingDialog.show();
        // Set before the request so that a second tap on the same skin is ignored while the
        // request runs; the error callback undoes this.
        currentSkinValue = skinInfo.getSkinValue();
        presenter.getModel().setSkin(skinInfo.getSkinValue());
    }

    /**
     * Reads currentSkinValue, so it must run only after changeSkin has set that field to the
     * chosen skin.
     */
    public final void applySkin() {
        ThemeColors.setSkin(currentSkinValue);
        // EventBus subscribers learn that the skin changed through a message carrying the
        // "config_skin" key.
        EventBus.getDefault().post(new EventBusMsg<>("config_skin"));

        // Exactly one entry ends up flagged, because every skin value in the list is distinct.
        for (SkinInfo skinInfo : skinList) {
            skinInfo.setConfig(currentSkinValue.equals(skinInfo.getSkinValue()));
        }
        skinAdapter.setNewData(skinList);
    }

    private void showTimeoutError() {
        showToast(R.string.request_timeout);
    }

    /**
     * Only non-VIP users request an advert and wait for it behind the loading view. VIP users
     * never get the ad callbacks, so the ad view keeps its layout state.
     */
    public final void startSkinLoad() {
        if (!DialogHelper.isVip()) {
            showLoading();
            presenter.getModel().loadAdvert();
        }
        // The dialog is built here but not shown; changeSkin shows it when a request starts.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setLoadingText(R.string.loading);
        // When the 30 s timeout elapses, the timeout toast is shown.
        loadingDialog.setTimeout(30 * 1000);
        loadingDialog.setOnTimeoutListener(this::showTimeoutError);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_skin);
        initListeners();
        startSkinLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loadingDialog.close();
    }

    @Override
    public void initListeners() {
        findViewById(R.id.fl_back).setOnClickListener(this::onBackClicked);
        TextView textTitle = findViewById(R.id.tv_title);
        textTitle.setText(R.string.skin_center);
        adImageView = findViewById(R.id.iv_advertise);

        RecyclerView recyclerView = findViewById(R.id.rv_skin);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Must be set before buildSkinList, which compares every entry against it and would fail
        // on null.
        currentSkinValue = ThemeColors.skinValue;
        skinList = buildSkinList();
        skinAdapter = new SkinAdapter(R.layout.item_skin, skinList);
        recyclerView.setAdapter(skinAdapter);
        skinAdapter.setOnItemClickListener(this::onSkinItemClick);
    }

    /**
     * The first argument is the level that changeSkin checks: the first three skins are free (0)
     * and the last three need VIP (1). The last argument marks the entry equal to
     * currentSkinValue.
     */
    public final List<SkinInfo> buildSkinList() {
        List<SkinInfo> list = new ArrayList<>();
        list.add(new SkinInfo(0, R.drawable.skin_white, getString(R.string.simple_white), "white", currentSkinValue.equals("white")));
        list.add(new SkinInfo(0, R.drawable.skin_black, getString(R.string.theme_black), "black", currentSkinValue.equals("black")));
        list.add(new SkinInfo(0, R.drawable.skin_pink, getString(R.string.girl_powder), "pink", currentSkinValue.equals("pink")));
        list.add(new SkinInfo(1, R.drawable.skin_blue, getString(R.string.sky_blue), "blue", currentSkinValue.equals("blue")));
        list.add(new SkinInfo(1, R.drawable.skin_green, getString(R.string.grass_green), "green", currentSkinValue.equals("green")));
        list.add(new SkinInfo(1, R.drawable.skin_star_sky, getString(R.string.star_sky), "purple", currentSkinValue.equals("purple")));//星空默认紫色
        return list;
    }

    public final void showAdvertisement(AdverInfo data) {
        // Returns without touching the view when the advert data is empty.
        if (!ObjectUtils.isNotEmpty(data)) return;

        String picUrl = data.getPicUrl();
        findViewById(R.id.iv_advertise).setOnClickListener(view -> onAdvertClicked(data, view));
        RequestOptions options = new RequestOptions().transform(new ImageTransformation(4));
        // Both listener methods return false, so Glide keeps its normal handling, and on success
        // it sets the drawable into adImageView.
        Glide.with(this).load(picUrl).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                showToast(R.string.connect_server_error);
                adImageView.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(adImageView);
    }

    private void onAdvertClicked(AdverInfo data, View view) {
        WebUrlUtils.openUrl(data.getUrl(), this);
    }
}
