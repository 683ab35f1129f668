/*
 * Only null counts as empty; any other object is reported as not empty, whatever its contents.
 */
package app.main.core.util;

/**
 * 对象判空
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean isNotEmpty(Object object) {
        return object != null;
    }
}
