/*
 * Receives exactly one outcome per BaseApi request, always on the main thread.
 */
package app.base.api;

/**
 * 请求结果回调，在主线程回调
 */
public interface ResponseCallback<T> {
    void onSuccess(T bean);

    void onFailure(String message);
}
