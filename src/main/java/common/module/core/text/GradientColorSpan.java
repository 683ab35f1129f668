/*
 * A span that fills text with a vertical linear gradient running from startColor at the ascent to
 * endColor at the descent.
 */
package common.module.core.text;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * 文字自上而下的渐变色
 */
public class GradientColorSpan extends CharacterStyle implements UpdateAppearance {
    private final int startColor;
    private final int endColor;

    public GradientColorSpan(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Ascent is negative and descent positive relative to the baseline, so the gradient spans
        // one line's glyph height. CLAMP holds the end colors beyond that range.
        paint.setShader(new LinearGradient(0, paint.ascent(), 0, paint.descent(), startColor, endColor, Shader.TileMode.CLAMP));
    }
}
