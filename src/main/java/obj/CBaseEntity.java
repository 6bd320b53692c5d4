/*
 * Base for LitePal-persisted entities that can be filled from another instance or from JSON, and
 * exported back to JSON. Every fill path ends in fill(Object), which copies fields only when the
 * source is of exactly the same class.
 */
package obj;

import app.host.ViewMapper;

import java.io.Serializable;

import org.json.JSONObject;
import org.litepal.crud.LitePalSupport;

import utils.JsonUtils;
import utils.ReflectJsonMapper;

import view.ViewMapping;

public class CBaseEntity extends LitePalSupport implements Serializable {
	private ViewMapper viewMapping = new ViewMapping(this);

	public CBaseEntity() {

	}

	public void fill(Object obj) {
		if (obj != null) {
			if (obj.getClass().equals(getClass())) {
				ReflectJsonMapper.copyFields(this, obj);
			}
		}
	}

	public void fill(String json) {
		try {
			JSONObject item = new JSONObject(json);
			fill(item);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void fill(JSONObject item) {
		Object obj = ReflectJsonMapper.parseEntity(item, getClass());
		fill(obj);
	}

	public JSONObject getJSON() {
		return getJSON(false);
	}

	public JSONObject getJSON(boolean removeNull) {
		return JsonUtils.objectToJson(this, removeNull);
	}

	/**
	 * Builds from the null-stripped JSON. A requested field that is missing or null makes opt
	 * return null, and put with null leaves the key out, so it is absent from the result.
	 */
	public JSONObject getJSON(String... fields) {
		JSONObject joo = new JSONObject();
		try {
			JSONObject object = getJSON(true);
			for (String field : fields) {
				joo.put(field, object.opt(field));
			}
		} catch (Exception ex) {
		}
		return joo;
	}

	public ViewMapper getViewMapping() {
		return viewMapping;
	}

	public void insertSingle() {
	}
}
