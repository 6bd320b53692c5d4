/*
 * Collects several maker operations into one request, sends them together to baseUrl plus
 * "/complex", and dispatches each part of the reply back to the maker that produced it. addMaker
 * records each maker both in order, for building the payload, and by its stamp, for routing
 * replies. post serializes every maker, wraps them with the transaction, print and param settings,
 * optionally AES-encrypts the JSON with the shared key, and runs a BatchTask.
 * BatchTask.parseResponse splits the reply into one sub-response per element and parseResult
 * decodes each one. On success handleResult updates JsonCache and calls the maker's listener
 * around that update. The static baseUrl, key and headers are shared by every instance and should
 * be set before submit.
 */
package app.request;

import android.text.TextUtils;
import android.util.SparseArray;

import bind.maker.BaseMaker;
import bind.maker.BaseMaker.ActionType;
import bind.maker.DeleteMaker;
import bind.maker.ExecuteMaker;
import bind.maker.InsertMaker;
import bind.maker.UpdateMaker;
import bind.obj.BindAttrs;

import app.host.ConnectionConfigurator;
import app.host.RequestListener;

import net.HttpTask;
import net.NetResponse;

import data.JsonCache;

import helper.ExceptionReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import obj.CApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AesCipher;
import utils.Logger;
import utils.ReflectJsonMapper;
import utils.ToastUtils;

/**
 * 批量提交多个操作的请求
 */
public class BatchRequest
{
	/**
	 * Prefix for every task URL; post appends the action to it, so with the empty default the task
	 * gets only the action path.
	 */
	public static String baseUrl = "";
	/**
	 * Shared key: when it is non-empty post encrypts the body with it, and parseResult uses it to
	 * decrypt any "data" field that is not already an array.
	 */
	private static String key = "";
	/**
	 * Shared connection configurator handed to every BatchTask that post creates.
	 */
	private static ConnectionConfigurator headers;
	/**
	 * 是否结构化
	 */
	boolean transaction = false;
	/**
	 * 是否屏蔽错误Toast
	 */
	public boolean suppressToast = false;
	/**
	 * printMode
	 */
	boolean printMode = false;
	/**
	 * 请求参数。键值对格式
	 */
	JSONObject params = new JSONObject();
	/**
	 * 保存提交的操作记录
	 */
	List<BaseMaker> makers = new ArrayList<>();
	/**
	 * 根据请求序列 stamp 存取请求对象
	 */
	SparseArray<BaseMaker> makersById = new SparseArray<>();

	/**
	 * 处理单个查询返回的数据
	 */
	private void handleResult(NetResponse response)
	{
		try
		{
			// The server echoes each maker's stamp, which parseResult stored in pageIndex.
			final BaseMaker maker = findMaker(response.pageIndex);
			if (maker == null) return;

			// Only a sub-response parsed with state 1 gets this status from parseResult; every
			// other state takes the failure branch below.
			if (response.status.equals("operate_success"))
			{
				if (maker.listener != null)
				{
					maker.listener.onSuccess(response);
				}
				BindAttrs attrs = maker.attrs;

				// 直接 ExecuteMaker 请求执行的代码

				if (maker instanceof ExecuteMaker)
				{
					// ExecuteMaker results are routed by the maker's own executeType rather than
					// the server's action, and fallback meta comes from attrs.defaultData.
					ExecuteMaker executeMaker = (ExecuteMaker) maker;
					switch (executeMaker.executeType)
					{
						case select:
							// Meta is taken from the cache for the first row only when rows came
							// back; beforeNotify and applyData run only then, while afterNotify
							// always runs, possibly with null meta.
							if (response.meta == null)
							{
								if (response.list.size() > 0)
								{
									response.meta = JsonCache.instance.getByPath(null, response.list.get(0));
									maker.listener.beforeNotify(ActionType.select, response.meta);
									attrs.applyData(response.meta);
								}
							}
							maker.listener.afterNotify(ActionType.select, response.meta);
							break;

						case insert:
							// Without meta from the server, "pk" names the key field and that
							// field gets the new key value parseResult put in redirectUrl; e.g.
							// key "id" and data ["42"] give {"pk":"id","id":"42",...} merged into
							// the defaults.
							if (response.meta == null)
							{
								String key = attrs.getPrimaryKey();
								response.meta = attrs.defaultData;
								response.meta.put("pk", key);
								response.meta.put(key, response.redirectUrl);
							}
							maker.listener.beforeNotify(ActionType.insert, response.meta);
							// notifyInsert's return value replaces meta, so afterNotify sees what
							// the cache holds.
							response.meta = JsonCache.instance.notifyInsert(attrs.bindSource, attrs.insertName, response.meta);
							maker.listener.afterNotify(ActionType.insert, response.meta);
							break;

						case update:
							if (response.meta == null)
							{
								if (maker.attrs.requestMode == BindAttrs.RequestMode.Post)
								{
									response.meta = JsonCache.instance.getByPath(null, response.data);
								}
								else
								{
									String pk = attrs.getPrimaryKey();
									response.meta = attrs.defaultData;
									response.meta.put("pk", pk);
									// The key value is the first value of the where condition on
									// the key field, or attrs.getPrimaryValue() when the where
									// clause does not name that field.
									response.meta.put(pk, maker.where.conditionMap.containsKey(pk) ? maker.where.conditionMap.get(pk)[0].toString() : attrs.getPrimaryValue());
								}
							}
							maker.listener.beforeNotify(ActionType.update, response.meta);
							response.meta = JsonCache.instance.update(attrs.bindSource, response.meta);
							maker.listener.afterNotify(ActionType.update, response.meta);
							break;

						case delete:
							String pk = attrs.getPrimaryKey();
							maker.listener.beforeNotify(ActionType.delete, response.meta);
							// The cache entry is removed using the same key-value rule as update;
							// meta reaches the listeners as received, possibly null.
							JsonCache.instance.remove(maker.where.conditionMap.containsKey(pk) ? maker.where.conditionMap.get(pk)[0].toString() : attrs.getPrimaryValue());
							maker.listener.afterNotify(ActionType.delete, response.meta);
							break;
						default:
							break;
					}
				}
				else
				{
					// Other makers are routed by the action name the server returned.
					switch (response.actionType)
					{
						// 源于客户端请求的代码

						case select:
							if (response.meta == null)
							{
								if (response.list.size() > 0)
								{
									response.meta = JsonCache.instance.getByPath(null, response.list.get(0));
									maker.listener.beforeNotify(ActionType.select, response.meta);
									attrs.applyData(response.meta);
								}
							}
							maker.listener.afterNotify(ActionType.select, response.meta);
							break;

						case insert:
							if (response.meta == null)
							{
								String key = attrs.getPrimaryKey();
								// An InsertMaker supplies its first value row; any other maker
								// reaching here is cast to UpdateMaker and supplies its
								// extraValues.
								response.meta = maker instanceof InsertMaker ? ((InsertMaker) maker).values.getJSONObject(0) : ((UpdateMaker) maker).extraValues;
								response.meta.put("pk", key);
								response.meta.put(key, response.redirectUrl);
								// setValueOnce receives the new key value the server returned.
								maker.attrs.setValueOnce(response.redirectUrl);
							}
							maker.listener.beforeNotify(ActionType.insert, response.meta);
							response.meta = JsonCache.instance.notifyInsert(attrs.bindSource, attrs.insertName, response.meta);
							// An UpdateMaker whose reply is an insert also updates the cache with
							// the meta returned by notifyInsert.
							if (maker instanceof UpdateMaker)
							{
								JsonCache.instance.update(maker.attrs.bindSource, response.meta);
							}
							maker.listener.afterNotify(ActionType.insert, response.meta);
							break;

						case update:
							if (response.meta == null)
							{
								String pk = attrs.getPrimaryKey();
								// For client updates the fallback meta is the parameters the
								// UpdateMaker cached.
								response.meta = ((UpdateMaker) maker).cachedParams;
								response.meta.put("pk", pk);
								response.meta.put(pk, maker.where.conditionMap.containsKey(pk) ? maker.where.conditionMap.get(pk)[0].toString() : attrs.getPrimaryValue());
							}
							maker.listener.beforeNotify(ActionType.update, response.meta);
							response.meta = JsonCache.instance.update(maker.attrs.bindSource, response.meta);
							maker.listener.afterNotify(ActionType.update, response.meta);
							break;

						case delete:
							String pk = attrs.getPrimaryKey();
							maker.listener.beforeNotify(ActionType.delete, response.meta);
							JsonCache.instance.remove(maker.where.conditionMap.containsKey(pk) ? maker.where.conditionMap.get(pk)[0].toString() : attrs.getPrimaryValue());
							maker.listener.afterNotify(ActionType.delete, response.meta);
							break;
						default:
							break;
					}
				}
			}
			else
			{
				maker.listener.onFail(response);
				// The error toast needs all four: a non-empty message, no "necessary" in it,
				// toasts not suppressed for this batch, and the server's "show" flag (stored in
				// hasMore) set.
				if (!TextUtils.isEmpty(response.toast) && !response.toast.contains("necessary") && !suppressToast && response.hasMore)
				{
					ToastUtils.showError(response.toast);
				}
			}
		}
		catch (Exception e)
		{
			// An exception while dispatching one sub-response is logged here, so the loop in
			// onSuccess still handles the remaining ones.
			Logger.printException(BatchRequest.class, e);
		}
	}

	public static String getKey()
	{
		return key;
	}

	private BaseMaker findMaker(int stamp)
	{
		// With exactly one maker the stamp is ignored: a single maker with stamp 7 is returned
		// even for a reply stamped 0. With several, an unknown stamp gives null and handleResult
		// skips the reply.
		return makersById.size() == 1 ? makersById.get(makersById.keyAt(0)) : makersById.get(stamp);
	}

	/**
	 * Runs one batch request; parseResponse splits the reply, while the RequestListener set in
	 * post does the dispatching.
	 */
	public class BatchTask extends HttpTask
	{
		public BatchTask(String url)
		{
			super(url);
			new SparseArray<>();
		}

		@Override
		protected void handleResponse(NetResponse response)
		{
		}

		@Override
		protected NetResponse parseResponse(String result)
		{
			NetResponse response = new NetResponse();
			response.tip = result;
			try
			{
				JSONArray array;
				// A JSON array reply holds one element per maker; anything else becomes a single
				// element, parsed as an object when brace-delimited and kept as raw text
				// otherwise.
				if (response.tip.startsWith("[") && response.tip.endsWith("]"))
				{
					array = new JSONArray(response.tip);
				}
				else
				{
					array = new JSONArray();
					array.put(response.tip.startsWith("{") && response.tip.endsWith("}") ? new JSONObject(response.tip) : response.tip);
				}
				// Any non-empty reply marks the whole batch as successful; each operation's own
				// outcome is carried in its sub-response's status.
				if (array.length() > 0)
				{
					response.status = "operate_success";
					response.subResponses = new NetResponse[array.length()];
					int len = response.subResponses.length;
					for (int i = 0; i < len; i++)
					{
						NetResponse netResponse = new NetResponse();
						// Each element is turned into text and decoded by parseResult.
						netResponse.tip = array.getString(i);
						parseResult(netResponse);
						response.subResponses[i] = netResponse;
					}
				}
				else
				{
					response.status = "operate_fail";
				}
			}
			catch (Exception e)
			{
				// On a parse error the response is returned with whatever status and sub-responses
				// were already set.
				Logger.printException(BatchRequest.class, e);
			}
			return response;
		}

		@Override
		protected void prepareParams(Map<String, String> params)
		{
		}

		public BatchTask withMakers(SparseArray<BaseMaker> makers)
		{
			return this;
		}

		public void parseResult(NetResponse response)
		{
			try
			{
				// Server fields land in NetResponse slots: msg in toast, show in hasMore, stamp in
				// pageIndex, state in pageSize, total in pageCount.
				JSONObject json = new JSONObject(response.tip);
				response.toast = json.optString("msg");
				response.hasMore = json.optBoolean("show");
				response.pageIndex = json.optInt("stamp");
				response.pageSize = json.optInt("state");
				response.pageCount = json.optInt("total");

				// State 1 is success; 100 and 300 call onShutdown, 500 passes the first data
				// element to onLog, 800 shows a fixed error and fails, -1 marks a connection
				// failure, and any other state fails.
				switch (response.pageSize)
				{
					case 1:
						response.status = "operate_success";
						final BaseMaker maker = findMaker(response.pageIndex);
						// valueOf throws on an unknown action name; the catch below logs it and
						// leaves the response partly filled.
						response.actionType = ActionType.valueOf(json.optString("action"));
						if (json.has("data") && !json.isNull("data"))
						{
							Object target = json.opt("data");
							response.redirectUrl = json.optString("data");
							JSONArray data;
							// Data arrives either as a JSON array or as an encrypted string that
							// must decrypt with the shared key to the text of an array.
							if (target instanceof JSONArray)
							{
								data = json.optJSONArray("data");
							}
							else
							{
								response.redirectUrl = AesCipher.aesDecrypt(key, response.redirectUrl);
								data = new JSONArray(response.redirectUrl);
							}
							response.result = data.optString(0);

							switch (response.actionType)
							{
								// For an insert the first element is the new key value, kept in
								// redirectUrl for handleResult.
								case insert:
									response.redirectUrl = data.getString(0);
									break;
								default:
									if (data != null && data.length() > 0)
									{
										// Other actions cache all rows under the maker's bind
										// source, expose the first row as data and all rows as
										// list, and build a payload shaped by entityType when the
										// maker has a dataClass.
										JsonCache.instance.cacheArrayElements(maker.attrs.bindSource, data);
										response.data = data.getJSONObject(0);
										int count = data.length();
										for (int i = 0; i < count; i++)
										{
											response.list.add(data.getJSONObject(i));
										}

										if (maker.dataClass != null)
										{
											switch (maker.entityType)
											{
												case List:
													response.payload = ReflectJsonMapper.parseObjectList(data, maker.dataClass);
													break;
												case Map:
													response.payload = ReflectJsonMapper.parseIdMap(data, maker.dataClass);
													break;
												case Object:
													response.payload = ReflectJsonMapper.parseEntity(data.getJSONObject(0), maker.dataClass);
													break;
												case JSONArray:
													response.payload = data;
													break;
												case JSONObject:
													response.payload = data.getJSONObject(0);
													break;
												default:
													break;
											}
										}
									}
									break;
							}
						}
						break;
					case 100:
					case 300:
						((CApplication) CApplication.instance).onShutdown();
						break;
					case 500:
						((CApplication) CApplication.instance).onLog(json.optJSONArray("data").get(0).toString());
						break;
					case 800:
						ToastUtils.showError("\u7248\u672c\u5df2\u8fc7\u65f6\uff0c\u8bf7\u66f4\u65b0");
						response.status = "operate_fail";
						break;
					case -1:
						response.status = "connect_fail";
						break;
					default:
						response.status = "operate_fail";
						break;
				}

				// Every state other than 1, including the shutdown and log states, is reported
				// with the raw reply text.
				if (response.pageSize != 1)
				{
					// 统计服务器返回且状态不为成功的返回日志
					ExceptionReporter.report(new Exception(response.tip));
				}
			}
			catch (Exception e)
			{
				Logger.printException(BatchRequest.class, e);
			}
		}
	}

	public static void setKey(String key)
	{
		BatchRequest.key = key;
	}

	public static void setHeaders(ConnectionConfigurator headers)
	{
		BatchRequest.headers = headers;
	}

	/**
	 * 添加一个 {@link BaseMaker} 操作
	 *
	 * @param maker 提交的每一个请求操作
	 */
	public BatchRequest addMaker(BaseMaker maker)
	{
		makers.add(maker);
		// With a duplicate stamp the list keeps both makers, so both are sent, but the SparseArray
		// keeps only the later one, so replies route to it.
		makersById.append(maker.stamp, maker);
		return this;
	}

	public void submit()
	{
		submitWithCallback(null);
	}

	/**
	 * 提交所有操作
	 *
	 * @param listener 网络请求回调
	 */
	public void submitWithCallback(SimpleCallback listener)
	{
		// Every batch goes to the "/complex" endpoint.
		post("/complex", listener);
	}

	/**
	 * 提交请求到服务端
	 *
	 * @param action 请求动作
	 */
	private void post(String action, final SimpleCallback callback)
	{
		try
		{
			JSONArray array = new JSONArray();
			// Makers are serialized in the order they were added.
			for (BaseMaker maker : makers)
			{
				array.put(maker.build());
			}

			// The makers array is embedded as a string rather than a nested array; transaction and
			// print go out as 1 or 0.
			JSONObject js = new JSONObject()
					.put("complex", array.toString())
					.put("transaction", transaction ? 1 : 0)
					.put("print", printMode ? 1 : 0)
					.put("param", params);

			// With an empty key the body is sent as plain JSON; otherwise the whole JSON text is
			// AES-encrypted.
			String u = TextUtils.isEmpty(getKey()) ? js.toString() : AesCipher.aesEncrypt(getKey(), js.toString());
			Logger.logClass(BatchRequest.class, baseUrl + action + "?d=" + js.toString());
			Logger.logClass(BatchRequest.class, baseUrl + action + "?d=" + u);

			BatchTask task = new BatchTask(baseUrl + action);
			task.withMakers(makersById);
			task.setEncodeParams(true);
			// The whole payload travels as the single parameter "d".
			task.addParam("d", u);
			task.setConnectionConfigurator(headers);
			task.setTimeout(20000);
			// Each stage goes first to every registered maker's listener that is not null, then to
			// the batch callback.
			task.setCallback(new RequestListener()
			{
				@Override
				public void onFail(NetResponse response)
				{
					int count = makersById.size();
					for (int i = 0; i < count; i++)
					{
						BaseMaker maker = makersById.valueAt(i);
						if (maker.listener != null)
						{
							maker.listener.onFail(response);
						}

						// 连接失败时提示错误信息
						if (response.pageSize == -1)
						{
							ToastUtils.showError(response.toast);
						}
					}

					if (callback != null)
					{
						callback.onFail(response);
					}
				}

				@Override
				public void onFinish()
				{
					int count = makersById.size();
					for (int i = 0; i < count; i++)
					{
						BaseMaker maker = makersById.valueAt(i);
						if (maker.listener != null)
						{
							maker.listener.onFinish();
						}
					}

					if (callback != null)
					{
						callback.onFinish();
					}
				}

				@Override
				public void onStart()
				{
					int count = makersById.size();
					for (int i = 0; i < count; i++)
					{
						BaseMaker maker = makersById.valueAt(i);
						if (maker.listener != null)
						{
							maker.listener.onStart();
						}
					}

					if (callback != null)
					{
						callback.onStart();
					}
				}

				@Override
				public void onSuccess(NetResponse response)
				{
					// Each sub-response is dispatched to its maker before the batch callback
					// receives the whole response.
					for (NetResponse temp : response.subResponses)
					{
						handleResult(temp);
					}

					if (callback != null)
					{
						callback.onSuccess(response);
					}
				}
			});
			task.execute();
		}
		catch (Exception e)
		{
			// If building or starting the task throws, only the batch callback hears of it, with
			// onFinish before onFail and an empty response; maker listeners are not called.
			Logger.logThrowable(DeleteMaker.class, e);
			if (callback != null)
			{
				callback.onFinish();
				callback.onFail(new NetResponse());
			}
		}
	}

	/**
	 * The flag is sent as "transaction" 1 or 0 by the next post.
	 */
	public BatchRequest setTransaction(boolean structural)
	{
		this.transaction = structural;
		return this;
	}
}
