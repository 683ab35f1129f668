package com.brivatia.pgygame.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来给TextView中的特定文本部分设置颜色，通过高亮包含该文本的方式
 */
public class AutoColorText extends AppCompatTextView {
    public AutoColorText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the first match is coloured. colorId goes straight into ForegroundColorSpan, so it must
     * be an ARGB colour, not a resource id. A null highlight throws.
     */
    public void highlightText(String sources, String highlight, int colorId) {
        List<Integer> indexs = new ArrayList<>();
        int highlightLength = highlight.length();
        int index = sources.indexOf(highlight);
        if (index != -1) {
            indexs.add(index);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(sources);
        for (Integer i : indexs) {
            builder.setSpan(new ForegroundColorSpan(colorId), i, i + highlightLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(builder);
    }
}
