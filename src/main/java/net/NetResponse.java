/*
 * A mutable holder for everything parsed from one request, filled in by subclasses and read by the
 * listener.
 */
package net;

import bind.maker.BaseMaker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NetResponse {

    /**
     * Starts as "connect_fail" with an empty toast, so a response that was never filled in counts
     * as a failure and shows nothing.
     */
    public String status = "connect_fail";
    public List<JSONObject> list = new ArrayList<>();
    public JSONObject data = new JSONObject();
    public BaseMaker.ActionType actionType = BaseMaker.ActionType.none;
    public String redirectUrl;
    /** The text of the first element of the answer's data. */
    public String result;
    public Object payload;
    public String toast = "";
    public String tip;
    public NetResponse[] subResponses;
    public boolean hasMore;
    public int pageIndex;
    public int pageSize;
    public int pageCount;
    public JSONObject meta;
}
