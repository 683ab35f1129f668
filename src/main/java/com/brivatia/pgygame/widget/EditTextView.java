/*
 * Edit text with a right-hand icon driven by focus, text and the drawable's level. Level 0 is
 * clear mode: the icon shows only while the field is focused and holds text, and a release near
 * the right edge empties the field. setDrawable can switch to level 1 or 2, or hide the icon.
 * Those levels last until focus returns or the text changes while focused, which both reset the
 * level to 0.
 */
package com.brivatia.pgygame.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.brivatia.pgygame.R;

/**
 * 带删除图标的输入框，状态获取
 **/
public class EditTextView extends AppCompatEditText {


    /**
     * The level selects the image, and level 0 also enables clearing on tap.
     */
    public Drawable clearIcon;
    public Rect clearBounds = new Rect();
    /**
     * Holds the latest onFocusChanged value, which the text watcher and the tap test read.
     */
    public boolean focused = false;
    public Context context;

    public EditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // context must be assigned first, because initClearIcon loads the drawable through it.
        initClearIcon();
    }

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initClearIcon();
    }

    /**
     * 是否在编辑状态，以便于正确显示删除图标
     */
    public static boolean isFocusing(EditTextView editText) {
        return editText.focused;
    }

    /**
     * 初始化输入框中的叉子图标
     */
    @SuppressWarnings("deprecation")
    public final void initClearIcon() {
        clearIcon = context.getResources().getDrawable(R.drawable.icon_textfield_delete);
        // The field starts with no compound drawables, so the icon stays hidden until focus or
        // text brings it in.
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An edit resets the icon to clear mode only while the field is focused. Unfocused
                // edits, such as setText from code, leave the current icon alone.
                if (isFocusing(EditTextView.this)) {
                    setDrawable(0);
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {

        this.focused = focused;
        if (focused) {
            if (clearIcon.getLevel() == 0) {
                if (length() > 0) {
                    setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
                }
            } else {
                // Regaining focus turns any status level back into clear mode, and the icon is
                // shown only if there is text.
                clearIcon.setLevel(0);
                if (length() > 0) {
                    setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
                }
            }
        } else {
            // Icons at level 1 or 2 stay visible after focus leaves; only the clear icon is
            // removed.
            if (clearIcon.getLevel() == 0) {
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearIcon.getLevel() == 0) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                clearBounds.set(0, 0, getWidth(), getHeight() * 2);
                // The tap area runs from two icon widths left of the right edge to one icon width
                // past it, and from one icon height above the top to twice the view height. With
                // width 600 and a 40 px icon, x spans 520 to 640.
                clearBounds.left = clearBounds.right - clearIcon.getIntrinsicWidth() * 2;
                clearBounds.top = -clearIcon.getIntrinsicHeight();
                clearBounds.right = getWidth() + clearIcon.getIntrinsicWidth();
                Log.d("EditTextView", "ev.X : " + x + "ev.Y: " + y + " " + clearBounds.toString());
                if (clearBounds.contains(x, y) && focused) {
                    Log.d("EditTextView", "setText");
                    setText("");
                }
            }
        }
        // Super still handles every event, including one that has just cleared the text.
        return super.onTouchEvent(event);
    }

    /**
     * 配置输入框右侧图标
     *
     * @param state 图标状态：0-2 为图标的level，3 为不显示
     */
    @SuppressWarnings("deprecation")
    public void setDrawable(int state) {
        switch (state) {
            case 0://显示删除图标
                clearIcon.setLevel(0);
                // Empty text hides the icon even in clear mode.
                if (length() < 1 || "".equals(getText().toString())) {
                    setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
                }
                break;
            case 1:
                clearIcon.setLevel(1);
                setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
                break;
            case 2:
                clearIcon.setLevel(2);
                setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
                break;
            case 3://不显示图标
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            default:
                break;
        }

    }
}
