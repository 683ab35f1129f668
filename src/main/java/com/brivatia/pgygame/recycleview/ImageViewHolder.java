/*
 * Extends the adapter library's BaseViewHolder with setters that find a child view by id and pass
 * it to ImageLoader or AutoColorText; each returns the holder, so binding code can chain calls.
 */
package com.brivatia.pgygame.recycleview;

import android.view.View;
import android.widget.ImageView;

import com.brivatia.pgygame.util.ImageLoader;

import com.chad.library.adapter.base.BaseViewHolder;
import com.brivatia.pgygame.widget.AutoColorText;

public class ImageViewHolder extends BaseViewHolder {

    /**
     * Layout view which contains the given subview
     *
     * @param view The view contains subviews.
     */
    public ImageViewHolder(View view) {
        super(view);
    }

    /**
     * The three image setters differ only in which ImageLoader method they call. Each passes the
     * ImageView's own context, so the view under viewId must be an ImageView.
     */
    public BaseViewHolder setImageBitmap(int viewId, String bitmapPath) {
        ImageView view = getView(viewId);
        ImageLoader.loadImage(view.getContext(), bitmapPath, view);
        return this;
    }

    public BaseViewHolder setNormalImageBitmap(int viewId, String bitmapPath) {
        ImageView view = getView(viewId);
        ImageLoader.loadNormalImage(view.getContext(), bitmapPath, view);
        return this;
    }

    public BaseViewHolder setRectImageBitmap(int viewId, String bitmapPath) {
        ImageView view = getView(viewId);
        ImageLoader.loadRectImage(view.getContext(), bitmapPath, view);
        return this;
    }

    /**
     * The view under viewId must be an AutoColorText. Color moves to the last argument when passed
     * on.
     */
    public BaseViewHolder setTextSpecialColor(int viewId, int color, String text, String keyword) {
        AutoColorText autoColorText = getView(viewId);
        autoColorText.highlightText(text, keyword, color);
        return this;
    }
}
