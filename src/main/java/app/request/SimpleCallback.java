/*
 * Callback whose methods are all empty, so a subclass overrides only what it needs. BatchRequest
 * takes one in submitWithCallback and calls its network-stage methods after those of each maker's
 * listener.
 */
package app.request;

import bind.maker.BaseMaker;

import app.host.RequestListener;

import net.NetResponse;

import org.json.JSONObject;

/**
 * 请求回调，在数据通知前后以及网络请求的各个阶段触发
 */

public class SimpleCallback implements RequestListener
{
	public void beforeConnect(BatchRequest batchRequest)
	{

	}

	public void beforeNotify(BaseMaker.ActionType actionType, JSONObject data)
	{

	}

	public void afterNotify(BaseMaker.ActionType actionType, JSONObject data)
	{

	}

	@Override
	public void onFail(NetResponse response)
	{

	}

	@Override
	public void onFinish()
	{

	}

	@Override
	public void onStart()
	{

	}

	@Override
	public void onSuccess(NetResponse response)
	{

	}
}
