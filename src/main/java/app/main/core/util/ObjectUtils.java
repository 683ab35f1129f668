package app.main.core.util;

import java.util.Collection;
import java.util.Map;

/**
 * 对象判空
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /** 非 null，且字符串、集合、Map 不为空 */
    public static boolean isNotEmpty(Object object) {
        if (object == null) return false;
        if (object instanceof CharSequence) return ((CharSequence) object).length() > 0;
        if (object instanceof Collection) return !((Collection<?>) object).isEmpty();
        if (object instanceof Map) return !((Map<?, ?>) object).isEmpty();
        return true;
    }
}
