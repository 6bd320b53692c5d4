/*
 * A RecyclerView subclass configured from XML attributes. Construction reads the custom styleable
 * into fields, picks a grid, vertical or horizontal layout manager, adds spacing decorations and
 * registers a scroll listener. Data arrives as a JSON array string through setMappingValue, is cut
 * to maxLimit, and is handed to a lazily created RecyclerBinder; getMappingValue reads the adapter
 * list back as text. Touch, gesture and scroll-state callbacks all feed one RecyclerViewEvent. It
 * tracks the visible range, fast flings and one monitored position, and reports changes through
 * hooks that subclasses override.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bind.binder.RecyclerBinder;
import bind.obj.BindAttrs;

import com.belmero.clibrary.R;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;
import app.host.MappingValueHolder;

import display.DisplayScale;

import java.util.ArrayList;
import java.util.List;

import obj.LayoutAttrs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uicontrols.OptionView;

import utils.ViewUtil;
import utils.AppUtils;

import view.helper.CLinearLayoutManager;

public class CRecyclerView extends RecyclerView implements CustomAttrsHolder, BindAttrsHolder, MappingValueHolder {

    /**
     * These initializers are overwritten by setRecyclerAttr, which every constructor runs. A view
     * built without XML therefore ends with the attribute defaults (false), not with these values.
     */
    public boolean disableRefresh = true;//禁用下拉刷新
    public boolean disableMore = true;//禁用上拉翻页
    public boolean autoMore = false;//是否自动加载下一页
    public boolean disableFling = false;//禁用快速滑动
    public boolean disableScrollListener = false;//禁用滑动事件监听，禁用后无法实现滑动事件逻辑
    public boolean disableTouch = false;//禁用触摸

    /**
     * Stays -1 when enableEmptyView is false, because setRecyclerAttr only assigns it when the
     * empty view is enabled.
     */
    public int emptyViewId = -1;//空白页面的模板
    public int convertViewId;//条目的模板id
    public String emptyText;
    /**
     * Upper bound on how many JSON entries setMappingValue keeps; longer arrays are cut to their
     * first maxLimit entries.
     */
    public int maxLimit = Integer.MAX_VALUE;
    public int maxViewCount;
    public int itemPerRow = 1;
    public int mode = 2;//布局模式：1 网格，2 纵向列表，其他 横向列表
    public int pageSize = 10;
    public List<View> headerViews = new ArrayList<>();
    public List<View> footerViews = new ArrayList<>();

    private boolean once = true;
    private boolean enableEmpty = true;
    private int autoHeight;//网格模式下每行的高度，setAutoHeight 时按行数计算总高度
    private RecyclerBinder recyclerBinder;
    protected LayoutAttrs customAttrs;
    protected BindAttrs bindAttrs;
    /**
     * Dragging or settling starts a scroll only if none is running, and idle stops it only if one
     * is, so repeated state changes don't double-fire onStartScroll or onStopScroll. It reads the
     * recyclerViewEvent field on every call, so a replacement set through setRecyclerViewEvent is
     * picked up.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    if(!recyclerViewEvent.isScrolling.booleanValue()){
                        recyclerViewEvent.onStartScroll();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    if(!recyclerViewEvent.isScrolling.booleanValue()){
                        recyclerViewEvent.onStartScroll();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:
                    if(recyclerViewEvent.isScrolling.booleanValue()){
                        recyclerViewEvent.onStopScroll();
                    }
                    break;
            }
        }
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            // Deltas are only forwarded once isScrolling is TRUE, which onScroll sets when the
            // gesture detector first reports a drag. From then on, settling motion after the
            // finger lifts keeps feeding fast-fling detection through dy.
            if(recyclerViewEvent.isScrolling.booleanValue()){
                recyclerViewEvent.onScroll(null,null,dx,dy);
            }
        }
    };

    public CRecyclerView(Context context)
    {
        super(context);
        init(context, null);
    }

    public CRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public CRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * ViewLoader.init runs before customAttrs is obtained. The LinearLayoutManager set here is
     * replaced by setRecyclerAttr according to mode.
     */
    private void init(Context context, AttributeSet attrs)
    {
        ViewLoader.init(context, attrs, this);
        setLayoutManager(new LinearLayoutManager(context));
        setRecyclerAttr(context,attrs);
        // On devices flagged by AppUtils, rendering uses a software layer.
        if (AppUtils.isBlacklistedModel()) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
    private void setRecyclerAttr(Context context, AttributeSet attrs)
    {
        // All reads from ta must stay before the ta.recycle() call at the end of this method.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CRecyclerView);
        customAttrs = LayoutAttrs.obtain(context, attrs, this);
        // A design width or height of 0 means the attributes gave none, so ViewUtil's design
        // screen size for this view is used instead.
        if(customAttrs.designScreenWidth==0){
            customAttrs.designScreenWidth= ViewUtil.getDesignScreenWidth(this);
        }
        if(customAttrs.designScreenHeight==0){
            customAttrs.designScreenHeight=ViewUtil.getDesignScreenHeight(this);
        }
        maxLimit = ta.getInteger(R.styleable.CRecyclerView_cmaxLimit, Integer.MAX_VALUE);
        maxViewCount = ta.getInteger(R.styleable.CRecyclerView_cmaxViewCount, 0);
        itemPerRow = ta.getInteger(R.styleable.CRecyclerView_citemPerRow, itemPerRow);
        // Without a cmode attribute, GalleryView and OptionView subclasses default to grid (1) and
        // everything else to a vertical list (2).
        mode = ta.getInteger(R.styleable.CRecyclerView_cmode,
                (this instanceof GalleryView ||
                this instanceof OptionView) ? 1 : 2);
        convertViewId = ta.getResourceId(R.styleable.CRecyclerView_convertViewId,-1);
        enableEmpty = ta.getBoolean(R.styleable.CRecyclerView_enableEmptyView, true);

        if(enableEmpty)emptyViewId = ta.getResourceId(R.styleable.CRecyclerView_messageViewId, R.layout.v_list_message);
        disableRefresh = ta.getBoolean(R.styleable.CRecyclerView_disableRefresh, false);
        disableMore = ta.getBoolean(R.styleable.CRecyclerView_disableMore, false);
        disableFling = ta.getBoolean(R.styleable.CRecyclerView_disableFling, false);
        disableTouch = ta.getBoolean(R.styleable.CRecyclerView_disableTouch, false);
        disableScrollListener = ta.getBoolean(R.styleable.CRecyclerView_disableScrollListener, false);
        // The listener is only registered here. Changing disableScrollListener after construction
        // neither adds nor removes it.
        if(!disableScrollListener)addOnScrollListener(scrollListener);
        autoMore = ta.getBoolean(R.styleable.CRecyclerView_autoMore, autoMore);
        pageSize = ta.getInt(R.styleable.CRecyclerView_pageSize, pageSize);
        emptyText = ta.getString(R.styleable.CRecyclerView_rv_emptyText);

        // Grid mode uses itemPerRow as the span count, reads autoHeight and turns off nested
        // scrolling. Other modes use CLinearLayoutManager, vertical for 2 and horizontal
        // otherwise, and pass it disableTouch.
        if(mode == 1){
            setLayoutManager(new GridLayoutManager(getContext(), itemPerRow));
            autoHeight = ta.getInt(R.styleable.CRecyclerView_autoHeight, autoHeight);
            setNestedScrollingEnabled(false);
        }else {
            setLayoutManager(
                    mode == 2 ?
                    new CLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false,disableTouch):
                    new CLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false,disableTouch));
        }
        int itemDecoration = ta.getInt(R.styleable.CRecyclerView_citemDecoration, 0);
        int itemDecorationTopBottom = ta.getInt(R.styleable.CRecyclerView_citemDecorationTopBottom, 0);
        int itemDecorationLeftRight = ta.getInt(R.styleable.CRecyclerView_citemDecorationLeftRight, 0);
        int itemDecorationRight = ta.getInt(R.styleable.CRecyclerView_citemDecorationRight, 0);

        int itemDecorationBottom = ta.getInt(R.styleable.CRecyclerView_citemDecorationBottom, 0);
        // Up to three decorations may be stacked: a uniform one, a vertical/horizontal pair, and
        // one adding only bottom and right space. Each raw value is divided by the DisplayScale
        // factor and then passed through ViewUtil scaling. An exception ends the block, so
        // decorations after the failing one are not added.
        try {
            if (itemDecoration > 0){
                addItemDecoration(new SpacesItemDecoration(ViewUtil.scaleWidth((float) itemDecoration / DisplayScale.widthScale)));
            }
            if (itemDecorationTopBottom > 0 || itemDecorationLeftRight > 0){
                addItemDecoration(new SpacesItemDecoration(ViewUtil.scaleHeight((float) itemDecorationTopBottom / DisplayScale.heightScale)
                    ,ViewUtil.scaleWidth((float) itemDecorationLeftRight / DisplayScale.widthScale)));
            }
            if (itemDecorationRight > 0 || itemDecorationBottom > 0){
                // Arguments are in (top, bottom, left, right) order, so only bottom and right
                // receive spacing.
                addItemDecoration(new SpacesItemDecoration(0,
                     ViewUtil.scaleHeight((float) itemDecorationBottom / DisplayScale.heightScale)
                    , 0,ViewUtil.scaleWidth((float) itemDecorationRight / DisplayScale.widthScale)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        ta.recycle();
    }

    /**
     * Only appends to the list; nothing in this class adds the view to the hierarchy.
     */
    public void addFooterView(View view){
        footerViews.add(view);
    }

    public void addHeaderView(View view){
        headerViews.add(view);
    }

    public void fill(List<JSONObject> infoList){
        getRecyclerBinder().fill(infoList);
    }
    /**
     * With disableFling, velocity is divided by 1000, e.g. 8000 px/s becomes 8, so the list barely
     * coasts.
     */
    @Override
    public boolean fling(int velocityX, int velocityY)
    {
        if(disableFling) {
            return super.fling(velocityX / 1000, velocityY / 1000);
        }
        return super.fling(velocityX,velocityY);
    }
    @Override
    public BindAttrs getBindAttrs()
    {
        return bindAttrs;
    }
    @Override
    public LayoutAttrs getCustomAttrs()
    {
        return customAttrs;
    }
    /**
     * Any exception, such as a missing adapter, is swallowed and the method returns null.
     */
    public List<JSONObject> getList(){
        try {
            return getRecyclerBinder().getAdapter().getList();
        }catch (Exception e){
            return null;
        }
    }
    @Override
    public String getMappingValue()
    {
        try {
            return getRecyclerBinder().getAdapter().getList().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Created on first use and then reused, so fill, getList, getMappingValue and setMappingValue
     * all work on the same binder.
     */
    public RecyclerBinder getRecyclerBinder() {
        if(recyclerBinder == null){
            recyclerBinder = new RecyclerBinder(this);
        }
        return recyclerBinder;
    }
    /**
     * As an instance initializer this is assigned before any constructor body runs, so init and
     * the listeners can use it.
     */
    public RecyclerViewEvent recyclerViewEvent = new RecyclerViewEvent(this);

    public RecyclerViewEvent getRecyclerViewEvent()
    {
        return recyclerViewEvent;
    }

    public static class RecyclerViewEvent{
        /**
         * Both flags start FALSE; isScrolling is assigned FALSE again at its own declaration
         * below.
         */
        private Boolean isMonitorVisible = isScrolling = Boolean.FALSE;

        public CRecyclerView recyclerView;
        private RecyclerViewEvent(CRecyclerView recyclerView1) {
            recyclerView = recyclerView1;
        }
        /**
         * Leaves recyclerView null. Such an instance needs setRecyclerViewEvent before any
         * callback reaches it, because most methods call recyclerView.getVisibleItem().
         */
        public RecyclerViewEvent() {
        }

        /**
         * Compares the current range with the stored one. A changed first position fires
         * onFirstVisibleChange and a changed last position fires onLastVisibleChange, and each
         * change also fires onVisibleChange. Example: 3..8 becoming 4..9 fires both specific hooks
         * and onVisibleChange twice.
         */
        private void notifyVisibleChange() {
            int []points = recyclerView.getVisibleItem();
            if (points == null) {
                return;
            }
            int firstVisibleItem_ = points[0];
            int lastVisibleItem_ = points[1];
            if (firstVisibleItem_ != firstVisibleItem) {
                firstVisibleItem = firstVisibleItem_;
                onFirstVisibleChange(firstVisibleItem_, lastVisibleItem_);
                onVisibleChange(firstVisibleItem_, lastVisibleItem_);
            }

            if (lastVisibleItem_ != lastVisibleItem) {
                lastVisibleItem = lastVisibleItem_;
                onLastVisibleChange(firstVisibleItem_, lastVisibleItem_);
                onVisibleChange(firstVisibleItem_, lastVisibleItem_);
            }
        }

        private void setRecyclerView(CRecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        private boolean startFastFling, isFastFling = false;

        /**
         * -1 means no position is monitored, and onVisibleChange then returns early.
         */
        private int monitorItem = -1;

        /**
         * 禁用监听实体
         */
        public void disableMonitorItem() {
            monitorItem = -1;
        }

        /**
         * 监听实体 进入和离开该实体的可见性时会发送回调
         */
        public void enableMonitorItem(int position) {
            // Seeds isMonitorVisible from the current range so that only transitions fire
            // callbacks. Example: position 5 with range 2..7 starts visible, so the first callback
            // is onMonitorItemGone. Without a LinearLayoutManager (GridLayoutManager counts as
            // one), monitorItem is left unchanged.
            int []points = recyclerView.getVisibleItem();
            if (points == null) {
                return;
            }
            int firstVisibleItem_ = points[0];
            int lastVisibleItem_ = points[1];
            isMonitorVisible = position >= firstVisibleItem_ && position <= lastVisibleItem_;
            monitorItem = position;
        }

        public int getMonitorItem() {
            return monitorItem;
        }

        /**
         * 是否在快速滑动
         */
        public boolean isFastFling() {
            return isFastFling;
        }

        /**
         * 是否在滑动中
         */
        private Boolean isScrolling = Boolean.FALSE;

        public boolean isScrolling() {
            return isScrolling;
        }

        @CallSuper
        public void onFastFlingEnd() {
            isFastFling = false;
            startFastFling = false;
            handler.sendEmptyMessage(0);
        }

        @CallSuper
        public void onFastFlingStart() {
            startFastFling = true;
        }

        public void onFirstVisibleChange(int first, int last) {

        }

        @CallSuper
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A vertical velocity above 6000 px/s marks a fast fling. startFastFling is reset so
            // that onScroll can flag the fling's start anew.
            isFastFling = Math.abs(velocityY) > 6000;
            startFastFling = false;
            return false;
        }


        public void onLastVisibleChange(int first, int last) {

        }


        public void onMonitorItemGone() {

        }


        public void onMonitorItemVisible() {

        }



        private int firstVisibleItem, lastVisibleItem;
        /**
         * Per-event scroll distance that still counts as flinging: 5% of screen height, computed
         * once when the class loads, e.g. 2000 px gives 100.
         */
        private static final int fastFlingThreshold = (int) (0.05 * DisplayScale.screenHeight);

        @CallSuper
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float scrollX, float scrollY) {
            synchronized (isScrolling) {
                isScrolling = Boolean.TRUE;
                if (isFastFling) {
                    if (Math.abs(scrollY) > fastFlingThreshold) {
                        if (!startFastFling) {
                            onFastFlingStart();
                        }
                        return false;
                    } else {
                        notifyVisibleChange();
                        if (!startFastFling) {
                            return false;
                        }
                        onFastFlingEnd();
                    }
                }
                notifyVisibleChange();
                return false;
            }
        }

        @CallSuper
        public void onStartScroll() {
            int[]points = recyclerView.getVisibleItem();
            if(points==null){
                return;
            }
            firstVisibleItem = points[0];
            lastVisibleItem = points[1];
        }

        @CallSuper
        public void onStopScroll() {
            isScrolling = Boolean.FALSE;
            if (isFastFling) {
                onFastFlingEnd();
            }
            notifyVisibleChange();
        }


        /**
         * Fires onMonitorItemVisible or onMonitorItemGone only when isMonitorVisible flips, so
         * repeated calls with the item still inside (or still outside) the range stay silent.
         */
        public void onVisibleChange(int first, int last) {
            if (monitorItem == -1) {
                return;
            }
            synchronized (isMonitorVisible) {
                if (monitorItem >= first && monitorItem <= last) {
                    if (!isMonitorVisible) {
                        isMonitorVisible = Boolean.TRUE;
                        onMonitorItemVisible();
                    }
                } else if (isMonitorVisible) {
                    isMonitorVisible = Boolean.FALSE;
                    onMonitorItemGone();
                }
            }
        }
        /**
         * Rebinds firstVisibleItem..lastVisibleItem with a payload, e.g. 4..9 gives 6 items
         * starting at 4. Any exception, such as a null adapter, is ignored.
         */
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try{
                    recyclerView.getAdapter().notifyItemRangeChanged(firstVisibleItem,lastVisibleItem-firstVisibleItem+1,"");
                }catch (Exception e){
                }
                return false;
            }
        });
    }

    /**
     * Returns {first, last} visible adapter positions for any LinearLayoutManager,
     * GridLayoutManager included, and null otherwise. Every caller treats null as "do nothing". An
     * empty list yields RecyclerView.NO_POSITION for both.
     */
    public int[]getVisibleItem(){
        if(getLayoutManager() instanceof LinearLayoutManager){
            return new int[]{((LinearLayoutManager)getLayoutManager()).findFirstVisibleItemPosition(),((LinearLayoutManager)getLayoutManager()).findLastVisibleItemPosition()};
        }else{
            return null;
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The flag returned by ViewLoader.loadCustomAttrs is kept and passed back on the next
        // measure pass.
        once = ViewLoader.loadCustomAttrs(customAttrs, once);
    }

    /**
     * Routes fling and scroll gestures into recyclerViewEvent. As a field initializer it runs
     * after the super constructor, so getContext() is already available.
     */
    private GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
            return recyclerViewEvent.onFling(e1,e2,velocityX,velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
           return recyclerViewEvent. onScroll(e1,e2,distanceX,distanceY);
        }
	});
    @CallSuper
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // With disableTouch, the parent is allowed to intercept this gesture again.
        if(disableTouch){
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        switch (event.getAction()) {
        // A new touch first ends any scroll still in progress, so its range changes are reported
        // before a fresh baseline is taken.
        case MotionEvent.ACTION_DOWN:
            if(recyclerViewEvent.isScrolling){
                recyclerViewEvent.onStopScroll();
            }
            recyclerViewEvent.onStartScroll();
            break;
        case MotionEvent.ACTION_UP:
            // A touch that ended without scrolling still runs onStopScroll, so visibility is
            // re-checked after a tap.
            if (!recyclerViewEvent.isScrolling.booleanValue()) {
                recyclerViewEvent.onStopScroll();
            }
            break;
        }
        // The detector sees each event before RecyclerView handles it, so gesture callbacks run
        // alongside normal scrolling.
        detector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
    /**
     * Sets the height to rows × autoHeight, with rows rounded up: autoHeight 200, 7 items and 3
     * per row give ceil(7/3) = 3 rows, so 600 px. Nothing happens while autoHeight is 0, which it
     * always is outside grid mode.
     */
    public void setAutoHeight(int totalCount){
        if (autoHeight > 0) {
            getCustomAttrs().setHeightPx((int)(autoHeight*(Math.ceil(totalCount*1.0/itemPerRow))));
            getCustomAttrs().applyToView();
        }
    }
    @Override
    public void setBindAttrs(BindAttrs bindAttrs)
    {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(LayoutAttrs customAttrs)
    {
        // customAttrs must be non-null, because it is applied to the view immediately.
        this.customAttrs = customAttrs;
        this.customAttrs.applyToView();
    }
    @Override
    public void setMappingValue(String mappingValue)
    {
        // The adapter is initialized before parsing. Null, empty or "[{}]" yields an empty list.
        // Longer arrays keep only the first maxLimit entries, e.g. 25 items with maxLimit 10 keep
        // items 0..9. Malformed JSON is printed and nothing is filled, although the adapter was
        // already initialized.
        try {
            getRecyclerBinder().initAdapter();
            List<JSONObject> infoList;
            if(TextUtils.isEmpty(mappingValue)||"[{}]".equals(mappingValue)){
                infoList = utils.JsonUtils.jsonArrayToList(new JSONArray());
            }else {
                JSONArray jsonArray = new JSONArray(mappingValue);
                if (jsonArray.length() > maxLimit) {
                    JSONArray jsonArray1 = new JSONArray();
                    for (int i = 0; i < maxLimit; i++){
                        jsonArray1.put(jsonArray.get(i));
                    }
                   jsonArray = jsonArray1;
                }
                infoList = utils.JsonUtils.jsonArrayToList(jsonArray);
            }
            fill(infoList);
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    public void setRecyclerViewEvent(RecyclerViewEvent recyclerViewEvent)
    {
        // Binds the new object to this view. The scroll listener, gesture detector and
        // onTouchEvent read the field on each call, so the new object takes over at once, and
        // state held by the old object is not carried over.
        this.recyclerViewEvent= recyclerViewEvent;
        this.recyclerViewEvent.setRecyclerView(CRecyclerView.this);
    }



    /**
     * 分隔列表
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Offsets in pixels, applied identically to every item.
         */
        private int left,right, bottom,top;

        public SpacesItemDecoration(int space) {
            this.bottom = space;
            this.top = space;
            this.right = space;
            this.left = space;
        }
        /**
         * vertival goes to top and bottom, horizontal to left and right.
         */
        public SpacesItemDecoration(int vertival, int horizontal) {
            this.left = horizontal;
            this.right = horizontal;
            this.bottom = vertival;
            this.top = vertival;
        }

        public SpacesItemDecoration(int top, int bottom, int left, int right) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Every item gets the same four offsets, with no exception for first or last items, so
            // the outer edges get spacing too.
            outRect.left = left;
            outRect.right = right;
            outRect.bottom = bottom;
            outRect.top = top;
        }
    }
}
