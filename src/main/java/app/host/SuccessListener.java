/*
 * Callback contract that is handed a NetResponse through onSuccess.
 */
package app.host;

import net.NetResponse;

public interface SuccessListener {
    public void onSuccess(NetResponse response);
}
