/*
 * Fills an AutoSlideView with image addresses read from JSON rows. At construction it reads the
 * rows cached under bindAttrs.cacheTag into dataList and shows them. load runs select, replaces
 * dataList with the response list, refreshes the view, calls the optional callback and writes to
 * storage under the same tag. The same load can join a shared BatchRequest through toComplexMaker
 * with the ComplexLoad tag.
 */
package bind.binder;

import android.text.TextUtils;

import app.request.BatchRequest;
import app.request.SimpleCallback;

import data.JsonCache;
import data.Storage;

import app.host.BindAttrsHolder;

import net.NetResponse;

import java.util.ArrayList;
import java.util.List;

import obj.CApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import uicontrols.AutoSlideView;

public class AutoSlideBinder<T> extends LayoutBinder<T>{

	private AutoSlideView autoSlideView;

	public List<JSONObject> dataList = new ArrayList<>();

	private String imgKey = "img";


	public AutoSlideBinder(BindAttrsHolder bindAttrsHolder) {
		super(bindAttrsHolder);
		// The holder must itself be an AutoSlideView, or this cast throws. loadCache still sees
		// dataList and imgKey with their initial values, because field initializers run before the
		// constructor body.
		autoSlideView = (AutoSlideView) bindAttrsHolder;
		loadCache();
	}

	private void fillData(){
		List<String> imgList = new ArrayList<>();
		for (JSONObject object:dataList){
			String img = JsonCache.instance.getByPath(null, object).optString(imgKey);
			// Rows with an empty or missing value under imgKey are skipped; when no image remains,
			// setImages is not called and the view keeps its current images.
			if (!TextUtils.isEmpty(img)){
				imgList.add(img);
			}
		}
		if (imgList.size() > 0){
			autoSlideView.setImages(CApplication.appContext, imgList);
		}
	}

	@Override
	public void load() {
		load(null);
	}

	public void load(SimpleCallback callback){
		loadComplex(null, callback).submit();
	}

	@Override
	public void loadCache() {
		try {
			// dataList can be null once a response with no list has replaced it, so the guard also
			// covers that case.
			if (TextUtils.isEmpty(bindAttrs.cacheTag) || dataList == null){
				return;
			}
			Storage storage = Storage.loadStorage(bindAttrs.cacheTag);
			if (storage != null){
				JSONArray array = new JSONArray(storage.data);
				JsonCache.instance.cacheArrayElements(getMonitorObj(), array);
				int length = array.length();
				for (int i = 0; i < length; i++) {
					dataList.add(JsonCache.instance.getByPath(getMonitorObj(), array.optJSONObject(i)));
				}
				fillData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 

	protected BatchRequest loadComplex(BatchRequest batchRequest, final SimpleCallback callback){
		return select(batchRequest, new SimpleCallback(){

			@Override
			public void onSuccess(NetResponse response) {
				// The response list replaces the rows, including any loaded from cache, rather
				// than adding to them.
				dataList = response.list;
				fillData();
				if (callback != null){
					callback.onSuccess(response);
				}
				// The stored value is what loadCache later reads from storage.data and parses as a
				// JSON array.
				Storage.saveStorage(bindAttrs.cacheTag, response.redirectUrl);
			}
		});
	}

	public AutoSlideBinder setImgKey(String imgKey) {
		this.imgKey = imgKey;
		return this;
	}

	@Override
	public BatchRequest toComplexMaker(BatchRequest batchRequest, String type) {
		switch (type){
			// ComplexLoad adds this binder's select to the shared batch with the binder's own
			// callback; any other tag falls through to BaseBinder's insert, update and delete
			// handling.
			case BaseBinder.ComplexLoad:
				return loadComplex(batchRequest, callback);
			default:
				return super.toComplexMaker(batchRequest, type);
		}
	}

	public void setOnItemClickListener(AutoSlideView.OnItemClickListener listener){
		autoSlideView.setOnItemClickListener(listener);
	}

}
