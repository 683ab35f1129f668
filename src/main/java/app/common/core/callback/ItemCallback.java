/*
 * Generic single-method callback that receives one item of type T.
 */
package app.common.core.callback;

public interface ItemCallback<T> {
    void onItem(T item);
}
