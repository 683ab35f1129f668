/*
 * Null-tolerant emptiness checks for collections and for the text of an EditText.
 */
package com.brivatia.pgygame.util;

import android.text.TextUtils;
import android.widget.EditText;

import java.util.Collection;

public final class ListUtils {
    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /** 输入框内容为空 */
    public static boolean isEmpty(EditText editText) {
        // A null view counts as empty, as does text of length zero; whitespace-only text does not.
        return editText == null || TextUtils.isEmpty(editText.getText());
    }
}
