/*
 * Uploads local files to an OSS bucket with temporary STS credentials fetched through the
 * extra_oss_get_token post action. upload wraps the work in a Runnable kept in a static slot. If
 * no credentials exist or they expire within five minutes, fetchToken runs first and its success
 * handler submits that Runnable to CApplication's fixed pool; otherwise it is submitted at once.
 * The singleton keeps only the latest callback and task list.
 */
package oss.upload;

import app.request.SimpleCallback;

import bind.convert.DateUtils;

import bind.maker.BaseMaker;
import bind.maker.ExecuteMaker;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.NetResponse;

import obj.CApplication;

import org.json.JSONObject;

import utils.Logger;

public class OssUploader {
	public static final OssUploader instance = new OssUploader();

	OSSCredentialProvider ossClient;

	String endpoint,bucket;
	Date tokenExpiration;

	UploadCallback callback;
	List<UploadTask> tasks;

	/**
	 * Each upload call overwrites this slot, and it is cleared once submitted, so at most one task
	 * waits for a token.
	 */
	private static Runnable pendingTask;

	public void fetchToken() {
		ExecuteMaker maker = new ExecuteMaker();
		maker.setExecuteType(BaseMaker.ActionType.post);
		maker.setPostName("extra_oss_get_token");
		maker.setListener(new SimpleCallback() {
			@Override
			public void onFail(NetResponse response) {
				super.onFail(response);
				try {
					// Reports through the latest upload callback with a null request and index 0;
					// any exception thrown here is swallowed.
					callback.onUploadFail(null, new ClientException("获取ossToken失败"), 0);
				} catch (Exception e) {
				}
			}

			@Override
			public void onSuccess(NetResponse response) {
				try {
					// Reads only the first object of the response list; any exception in this
					// block goes to the failure report below instead.
					JSONObject data = response.list.get(0);
					String accessKeyId = data.optString("accessKeyId");
					String accessKeySecret = data.optString("accessKeySecret");
					String securityToken = data.optString("securityToken");
					endpoint = data.optString("endpoint");
					bucket = data.optString("bucket");
					tokenExpiration = DateUtils.parseAny(data.optString("expiration"));
					ossClient = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
					if (pendingTask != null) {
						CApplication.runOnFixedPool(pendingTask);
						pendingTask = null;
					}
				} catch (Exception e) {
					try {
						callback.onUploadFail(null, new ClientException("获取ossToken失败"), 0);
					} catch (Exception ignored) {
					}
				}
			}
		});
		maker.execute();
	}


	public void upload(List<UploadTask> tasks, UploadCallback callback) {
		// A null callback is replaced by the default UploadCallback, which only logs failures.
		this.callback = callback == null ? new UploadCallback() : callback;
		this.tasks = tasks;
		final UploadCallback uploadCallback = this.callback;
		try {
			pendingTask = new Runnable() {
				@Override
				public void run() {
					int index = 0;
					OSS oss = new OSSClient(CApplication.appContext, endpoint, ossClient);
					List<UploadResult> successList = new ArrayList<>(),
							failList = new ArrayList<>();
					int count = 0;
					if (tasks.isEmpty()) {
						uploadCallback.onAllFinished(successList, failList);
						return;
					}
					for (UploadTask item : tasks) {
						// The suffix is the text after the last dot of the file name. For example,
						// path /a/b/photo.jpg with folder f and name n gives key f/n.jpg. A name
						// without a dot uses the whole name as the suffix.
						String[] ss = item.filePath.substring(item.filePath.lastIndexOf('/') + 1).split("\\.");
						String fileSuffix = ss[ss.length - 1];
						String key = new StringBuilder(item.folder + "/" + item.fileName + "." + fileSuffix).toString();
						count++;
						//构造上传请求
						PutObjectRequest data = new PutObjectRequest(bucket, key, item.filePath);

						// An effectively final copy, so the progress callback can capture the
						// index of this item.
						int currentIndex = index;
						data.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
							@Override
							public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
								uploadCallback.onProgress(request, currentSize, totalSize, currentIndex);
							}
						});

						try {
							// putObject blocks until done, so items upload one at a time on the
							// pool thread.
							PutObjectResult result = oss.putObject(data);
							String url = "https://" + bucket + "." + endpoint + "/" + key;
							uploadCallback.onSuccess(data, result, url, index);
							successList.add(new UploadResult(item.filePath, url, index));
							Logger.logClassMessages(getClass(),"successUpload:" + count);
							int total = successList.size() + failList.size();
							if (total == tasks.size()) {
								Logger.logClassMessages(getClass(),"successUpload:" + count);
								uploadCallback.onAllFinished(successList, failList);
							}
							// count was already incremented for this item, so after item 0
							// succeeds the index becomes 1 for the next one.
							index = count;
						} catch (ClientException | ServiceException e) {
							e.printStackTrace();
							Logger.logClassMessages(getClass(),"successUpload:" + count
									);
							// A failure reports the item, records it, calls onAllFinished with the
							// partial lists and stops the loop, so later items are never
							// attempted.
							uploadCallback.onUploadFail(data, e, index);
							failList.add(new UploadResult(item.filePath, null, index));
							uploadCallback.onAllFinished(successList, failList);
							break;
						}
					}
				}
			};
			// The expiration is compared with now plus 300000 ms, so a token that expires within
			// five minutes is fetched again before any upload.
			if (ossClient == null
					|| tokenExpiration.before(DateUtils.toDateFromTimestamp(System.currentTimeMillis() + 5 * 60 * 1000))) {
				fetchToken();
			} else {
				CApplication.runOnFixedPool(pendingTask);
				pendingTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Every path gets a random UUID name under the same folder, so the keys never reuse the local
	 * file names.
	 */
	public void uploadFiles(List<String> paths, String folder, UploadCallback callback) {
		List<UploadTask> tasks = new ArrayList<>();
		for (String path : paths) {
			UploadTask task = new UploadTask();
			task.folder = folder;
			task.fileName = UUID.randomUUID().toString();
			task.filePath = path;
			tasks.add(task);
		}
		upload(tasks, callback);
	}

	/**
	 * Keeps only the URL; failed items are recorded with a null URL.
	 */
	public static class UploadResult {
		public String url;

		public UploadResult(String filePath, String url, int index) {
			this.url = url;
		}
	}

}
