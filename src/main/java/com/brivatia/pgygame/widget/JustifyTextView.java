/*
 * Draws the text by hand so that each wrapped line stretches to the full view width. onDraw takes
 * the line breaks from the framework Layout and moves the shared baseline down line by line. It
 * hands each inner line to drawJustifiedLine, which reads baseline and viewWidth and places the
 * characters one at a time with equal extra gaps. Lines that end in a newline, and the last line,
 * are drawn left-aligned at their natural width.
 */
package com.brivatia.pgygame.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class JustifyTextView extends TextView {
    /**
     * Measured width, refreshed in each onDraw and used by drawJustifiedLine as the width every
     * stretched line must fill.
     */
    public int viewWidth;
    /**
     * Y position of the line being drawn: onDraw advances it and drawJustifiedLine only reads it,
     * so drawJustifiedLine works only when called from inside the onDraw loop.
     */
    public int baseline;

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * super.onDraw is never called, so only the text drawn here appears, and nothing is drawn
     * while the Layout is not built yet.
     */
    @Override
    public void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        viewWidth = getMeasuredWidth(); // 当前视图宽度

        // 获取TextView的文本内容
        String text = getText().toString();

        // 初始化绘制基线
        baseline = 0;
        baseline += getTextSize(); // 设置初始基线位置

        // 获取文本布局
        Layout layout = getLayout();
        if (layout == null) {
            return;
        }

        // 计算每一行的长度和文本基线
        Paint.FontMetrics fm = paint.getFontMetrics();
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        // Line step is the font height scaled by the Layout's spacing: ascent -20 and descent 5
        // give ceil(25) = 25, then multiplier 1.2 and add 2 give 25*1.2+2 = 32.
        textHeight = (int) (textHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());

        // 遍历每一行文本
        for (int lineIndex = 0; lineIndex < layout.getLineCount(); lineIndex++) {
            int lineStart = layout.getLineStart(lineIndex); // 当前行的起始位置
            int lineEnd = layout.getLineEnd(lineIndex); // 当前行的结束位置
            // Unstretched width of the whole line, including any indent; drawJustifiedLine spreads
            // viewWidth minus this over the character gaps.
            float width = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint()); // 当前行的宽度
            String line = text.substring(lineStart, lineEnd); // 当前行的文本内容

            // 遇到空行则跳出循环
            if (line.equals("")) {
                // break, not continue, so no line after an empty one is drawn either.
                break;
            }

            // 对非最后一行进行两端对齐处理
            if (lineIndex < layout.getLineCount() - 1) {
                // An inner line ending in a hard newline closes a paragraph and stays
                // left-aligned, while a line wrapped by the Layout gets stretched.
                if (needsJustification(line)) {
                    // 需要进行两端对齐
                    drawJustifiedLine(canvas, lineStart, line, width);
                } else {
                    // 不需要进行两端对齐，按照左对齐绘制
                    canvas.drawText(line, 0, baseline, paint);
                }
            } else {
                // 最后一行按照左对齐绘制
                canvas.drawText(line, 0, baseline, paint);
            }

            // 计算下一行的基线位置
            baseline += textHeight;
        }
    }

    public final boolean needsJustification(String text) {
        return text.length() != 0 && text.charAt(text.length() - 1) != '\n';
    }


    /*根据文本的起始索引和内容判断是否存在缩进:*/
    public final boolean hasIndent(int lineStart, String lineText) {
        //第二个条件是判断文本是否以两个连续的空格开始 "  "。
        return lineText.length() > 3 && lineText.charAt(0) == ' ' && lineText.charAt(1) == ' ';
    }


    public final void drawJustifiedLine(Canvas canvas, int lineStart, String line, float width) {
        float startX = 0;

        // An indent needs more than three characters with two leading spaces. The two spaces are
        // drawn at their natural width and the rest of the line is spread out.
        if (hasIndent(lineStart, line)) {
            //缩进处理
            line = line.substring(2);
            String indentation = "  ";
            canvas.drawText(indentation, startX, baseline, getPaint());
            float spaceWidth = StaticLayout.getDesiredWidth(indentation, getPaint());
            startX += spaceWidth;
        }

        // 获取可对齐位置的数量
        int alignableCount = line.length() - 1;

        // 逐字绘制的起始位置
        int start = 0;

        // 判断是否以两个全角空格开头：
        if (line.length() > 2 && line.charAt(0) == '\u3000' && line.charAt(1) == '\u3000') {
            // 跳过开头的两个全角空格
            String fixed = line.substring(0, 2);
            float fixedWidth = StaticLayout.getDesiredWidth(fixed, getPaint());
            canvas.drawText(fixed, startX, baseline, getPaint());
            startX += fixedWidth;
            start = 2;
            alignableCount -= 2;
        }

        // 两端对齐字符串
        float extraSpacing = (viewWidth - width) / alignableCount;

        // Every character is followed by the same extra gap, over line length minus one gaps:
        // viewWidth 300, width 260 and 11 characters give 40/10 = 4 px each, while two leading
        // ideographic spaces drawn fixed leave 8 gaps at 5 px.
        for (int i = start; i < line.length(); i++) {
            //将当前字符转换为字符串 drawText
            char currentCharacter = line.charAt(i);
            String text = String.valueOf(currentCharacter);
            // 获取当前文本的宽度
            float textWidth = StaticLayout.getDesiredWidth(text, getPaint());
            // 绘制当前字符串
            canvas.drawText(text, startX, baseline, getPaint());
            // 调整绘制位置
            startX += textWidth + extraSpacing;
        }
    }
}
