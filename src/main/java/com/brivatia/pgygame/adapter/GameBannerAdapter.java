/*
 * Feeds a banner carousel with full-page image pages. onCreateHolder builds a bare ImageView that
 * fills the page. onBindView loads each BannerBean's image URL into that view through ImageLoader,
 * using the view's own context.
 */
package com.brivatia.pgygame.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivatia.pgygame.util.ImageLoader;

import com.brivatia.pgygame.bean.BannerBean;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class GameBannerAdapter extends BannerAdapter<BannerBean, GameBannerAdapter.ImageHolder> {
    public GameBannerAdapter(List<BannerBean> data) {
        super(data);
    }

    @Override
    public void onBindView(ImageHolder holder, BannerBean data, int position, int size) {
        // The position and size arguments are not used. Every page is bound only from its bean's
        // image URL.
        ImageLoader.load(holder.imageView.getContext(), data.getImageUrl(), holder.imageView);
    }

    @Override
    public GameBannerAdapter.ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_XY stretches the image to the page bounds without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return new GameBannerAdapter.ImageHolder(imageView);
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageHolder(@NonNull View view) {
            super(view);
            // The cast relies on onCreateHolder always passing an ImageView as the root view.
            this.imageView = (ImageView) view;
        }
    }
}
