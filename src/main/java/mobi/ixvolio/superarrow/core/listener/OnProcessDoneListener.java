package mobi.ixvolio.superarrow.core.listener;

/**
 * Result of a request: onSuccess with its value, or onFailure with a message to show.
 */
public interface OnProcessDoneListener<T> {
    void onSuccess(T object);

    void onFailure(String message);
}
