/*
 * Adds a failure callback that takes a NetResponse to the inherited success callback.
 */
package app.host;

import net.NetResponse;

public interface FailureListener extends SuccessListener{
    public void onFail(NetResponse response);

}
