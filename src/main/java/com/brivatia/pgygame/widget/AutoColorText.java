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
     * Only the first match is coloured. color goes straight into ForegroundColorSpan, so it must
     * be an ARGB colour, not a resource id. A null highlight throws.
     */
    public void highlightText(String sources, String highlight, int color) {
        List<Integer> indexes = new ArrayList<>();
        int highlightLength = highlight.length();
        int index = sources.indexOf(highlight);
        if (index != -1) {
            indexes.add(index);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(sources);
        for (Integer i : indexes) {
            builder.setSpan(new ForegroundColorSpan(color), i, i + highlightLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(builder);
    }
}
