/*
 * Base callback for OssUploader whose methods do nothing, so subclasses override only the events
 * they need. Failures are logged by default.
 */
package oss.upload;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.List;

import utils.Logger;

public class UploadCallback {

    public void onSuccess(PutObjectRequest data, PutObjectResult result, String url, int index) {
    }

    /**
     * After a failure, the first list holds only the items that succeeded before it.
     */
    public void onAllFinished(List<OssUploader.UploadResult> urls,
                              List<OssUploader.UploadResult> failedFiles) {
    }

    public void onUploadFail(PutObjectRequest data, Exception e,
                             int index) {
        Logger.logMessages("oss","fail");
    }

    public void onProgress(PutObjectRequest data,
                           long progress, long max,
                           int index) {
    }
}
