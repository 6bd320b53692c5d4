/*
 * Adds start and finish callbacks to the success and failure callbacks it inherits.
 */
package app.host;

/**
 * 网络请求回调
 */

public interface RequestListener extends FailureListener{
    public void onStart();

    public void onFinish();

}
