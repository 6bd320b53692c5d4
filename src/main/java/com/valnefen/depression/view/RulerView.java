/*
 * A horizontal ruler view that draws a row of labelled ticks shifted by a pixel offset, a fixed
 * centre indicator, and a title chosen by the ruler type. Touch moves change scrollOffset
 * directly. On release, the tracked speed may start an OverScroller fling, which computeScroll
 * applies at half strength. snapToTick then runs a ScrollAnimation that moves the offset onto a
 * whole tick. smoothScrollToIndex turns a tick step count into a target offset and reports that
 * tick's label to the listener when it differs from the last one. The 1-based tick range that
 * drawTicks maps onto the label list comes from setLabels.
 */
package com.valnefen.depression.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.OverScroller;

import com.valnefen.depression.R;

import java.util.ArrayList;
import java.util.List;

import view.CView;

/**
 * 水尺控件，包含刻线、游标和标注
 */
public class RulerView extends CView {
	/**
	 * 标题、刻线标注和选中项标注的文字尺寸
	 */
	private float selectedTextSize = 0,titleTextSize = 0,labelTextSize = 0;
	/**
	 * 刻线东移量，当向左移动为负，向右移动为正
	 */
	private float scrollOffset = 0;
	/**
	 * 上次手势移动的增量
	 */
	private float lastDelta = 0;
	/**
	 * 上一帧惯性滚动的X轴位置
	 */
	private int lastFlingX = 0;
	/**
	 * 固定边距
	 */
	private int margin = dp(1);
	/**
	 * 刻线空间
	 */
	private float tickSpacing = 50;
	/**
	 * 刻线最大值
	 */
	private int maxIndex = 200;
	/**
	 * 刻线最小值
	 */
	private int minIndex = 150;
	/**
	 * 刻线中间值
	 */
	private int centerIndex = (minIndex+maxIndex)/2;
	/**
	 * 是否显示刻线
	 */
	private boolean showTicks = true;
	/**
	 * 是否允许相应触摸事件
	 */
	private boolean touchEnabled = true;
	/**
	 * 刻线及游标的颜色
	 */
	private int axisColor = Color.rgb(228, 228, 228);
	/**
	 * 刻线标注的颜色
	 */
	private int labelColor = Color.rgb(151, 151, 151);
	/**
	 * 选中的标注颜色
	 */
	private int selectedLabelColor = Color.rgb(151, 200, 151);
	/**
	 * 游标颜色
	 */
	private int indicatorColor = Color.rgb(161, 206, 231);
	/**
	 * 标题颜色
	 */
	private int titleColor = Color.rgb(100, 100, 100);
	/**
	 * 水尺应用到的场合，便于显示不同提示语
	 */
	private int rulerType = 1;
	/**
	 * 上次选中值，只有改变时才触发回调
	 */
	private String lastSelected = "";
	/**
	 * 刻线标注的集合
	 */
	private List<String> labels= new ArrayList<>();

	/**
	 * 选中值改变事件回调
	 */
	private OnLabelSelectedListener listener = null;


	/**
	 * 滚动处理类，用于计算随手势滑动的惯性
	 */
	private OverScroller scroller;
	/**
	 * 手势速率追踪器，用于计算滑动时的瞬时速率
	 */
	private VelocityTracker velocityTracker;
	/**
	 * 触发滚动的最小速率
	 */
	private int minFlingVelocity;
	/**
	 * 上次手势位置，X轴坐标
	 * <br>用于计算刻线东移量
	 */
	private float lastTouchX;

	/**
	 * 刻线画笔，用于设置刻线及游标的颜色、尺寸
	 */
	private Paint axisPaint;
	/**
	 * 标注文字画笔，用于设置文字颜色、尺寸
	 */
	private Paint labelPaint,selectedLabelPaint;
	/**
	 * 标题文字画笔，用于设置文字颜色、尺寸
	 */
	private Paint titlePaint;
	/**
	 * 游标画笔，用于设置游标线的颜色、宽度
	 */
	private Paint indicatorPaint;
	/**
	 * 滚动动画，用于滚动后对齐刻线使用
	 */
	private ScrollAnimation scrollAnimation;

	/**
	 * 滚动动画，用于滚动后对齐刻线
	 */
	private class ScrollAnimation extends Animation {

		/**
		 * Both values are absolute scrollOffset values in pixels; the constructor's delta argument
		 * becomes endValue.
		 */
		float startValue = 0;
		float endValue = 0;
		public ScrollAnimation(float delta,float startValue)
		{
			super();
			this.startValue = startValue;
			endValue = delta;
		}

		/**
		 * Interpolates linearly: with start 0, end 100 and interpolatedTime 0.25, scrollOffset
		 * becomes 25, and invalidate makes onDraw render that position on each frame.
		 */
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);

			//修改刻线东移量
			scrollOffset = startValue +(endValue-startValue)*interpolatedTime;

			//刷新
			invalidate();
		}
	}

    /**
     * 水尺控件构造函数
     * @param context 上下文
     */
	public RulerView(Context context) {
		this(context, null);
	}

    /**
     * 水尺控件构造函数
     * @param context 上下文
     * @param attrs 属性集合
     */
	public RulerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

    /**
     * 水尺控件构造函数
     * @param context 上下文
     * @param attrs 属性集合
     * @param defStyle 缺省样式
     */
	public RulerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The scroller must exist before any touch arrives, and the fling threshold is scaled for
		// the screen density by ViewConfiguration.
		scroller = new OverScroller(context);
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();

		initAttributes(attrs);
	}


    /**
     * 画刻线
     * <br> 包括画刻线，刻线下标注，选中满注释
     * @param canvas 当前画布
     */
    private void drawTicks(Canvas canvas){

        // Whole tick steps covered by the offset, rounded to nearest: offset 120 with spacing 50
        // gives 2, so tick centerIndex-2 sits under the centre and is drawn as selected.
        int curScrollLevel = (int)Math.rint(scrollOffset/tickSpacing);

        // Ticks are 1-based: tick i reads labels element i-1, so the list needs at least maxIndex
        // entries, which setLabels provides by setting minIndex to 1 and maxIndex to the list
        // size.
        for(int i=minIndex;i<=maxIndex;i++) {

            //刻线相对中间值的偏移
            int label = centerIndex - i;

            //刻线X轴坐标
            float xPos = (getMeasuredWidth() / 2) - label * tickSpacing + scrollOffset;

            // Ticks within margin of either edge are skipped along with their labels. Example:
            // width 400, spacing 50, centerIndex 3 and offset 0 put tick 1 at 200-100=100 and tick
            // 5 at 300.
            if(xPos > margin && xPos < getMeasuredWidth() - margin){

                //刻线条高度
                float tickHeight = getMeasuredHeight() * 2 / 3;

                String labelString = labels.get(i - 1);

                labelPaint.setColor(labelColor);

                //当前选中项
                if (Math.abs(centerIndex - curScrollLevel - i) < 1) {

                    // The integer test above holds only when i equals centerIndex -
                    // curScrollLevel. The selected label is drawn above the middle in its own
                    // paint, and the resource suffix string then starts at that label's right edge
                    // in the plain label paint.
                    selectedLabelPaint.setColor(selectedLabelColor);
                    //选中项的注释
                    canvas.drawText(labelString,
                            xPos - (getTextWidth(selectedLabelPaint, labelString)) / 2,
                            getMeasuredHeight() / 2 - dp(15), selectedLabelPaint);
                    canvas.drawText(getContext().getString(R.string.str_app_text20026),
                            xPos +  (getTextWidth(selectedLabelPaint, labelString)) / 2,
                            getMeasuredHeight() / 2 - dp(15), labelPaint);

                    // Odd ticks keep their bottom label even while selected, the same rule as in
                    // the unselected branch.
                    if (i % 2 != 0) {
                        canvas.drawText(labelString, xPos - (getTextWidth(labelPaint, labelString)) / 2,
                                getMeasuredHeight() - dp(2), labelPaint);
                    }

                } else {

                    //每隔一个刻线画注释
                    if (i % 2 != 0) {
                        canvas.drawText(labelString, xPos - (getTextWidth(labelPaint, labelString)) / 2,
                                getMeasuredHeight() - dp(2), labelPaint);
                    }
                }

                //画刻线条
                if (showTicks) {
                    // The line runs from the top of the bottom label band (height minus margin
                    // minus one text height) to two thirds of the height, found with integer
                    // division, e.g. height 300 gives 200.
                    canvas.drawLine(xPos, getMeasuredHeight() - margin - getTextHeight(labelPaint), xPos, tickHeight, axisPaint);
                }
            }
        }

        //画标题，未知类型不画
        String label;
        // Types other than 1, 2 and 3 return here, so no title is drawn, though the ticks are
        // already painted.
        if(rulerType == 1){
            label = getResources().getString(R.string.str_app_depression_feeling);
        }else if(rulerType == 2){
            label = getResources().getString(R.string.str_app_sleep);
        }else if(rulerType == 3){
            label = getResources().getString(R.string.str_app_activity);
        }else{
            return;
        }
        canvas.drawText(label,dp(20),dp(20),titlePaint);
    }

    /**
     * 画游标
     * @param canvas 画布
     */
    private void drawIndicator(Canvas canvas){

        Path indicatorPath = new Path();

        // The indicator image is decoded from resources on each draw and chosen by rulerType.
        Bitmap ball = null;

        if(rulerType == 1){
            ball = BitmapFactory.decodeResource(getResources(),R.drawable.e5_heart_blue_3x);
        }else if(rulerType == 2){
            ball = BitmapFactory.decodeResource(getResources(),R.drawable.e5_heart_green_3x);
        }else if(rulerType == 3){
            ball = BitmapFactory.decodeResource(getResources(),R.drawable.e5_heart_red_3x);
        }
        // The stem runs along the horizontal centre from the top of the label band to dp(15) below
        // the middle. The image is centred on the same x with its top at half height.
        indicatorPath.moveTo(getMeasuredWidth() / 2, getMeasuredHeight() - margin - getTextHeight(labelPaint));
        indicatorPath.lineTo(getMeasuredWidth() / 2, getMeasuredHeight() / 2 + dp(15));
        canvas.drawBitmap(ball, getMeasuredWidth() / 2-ball.getWidth()/2, getMeasuredHeight() / 2, axisPaint);
        canvas.drawPath(indicatorPath, indicatorPaint);
    }

    /**
     * 根据手势处理惯性
     * @param event 手到触摸事件
     */
    private void handleFling(MotionEvent event) {
        float yVelocity = 0.0f;

        // Velocity is in pixels per 800 ms and clamped to 800 in either direction, which caps how
        // fast a fling can start.
        velocityTracker.computeCurrentVelocity(800,800);
        float xVelocity = velocityTracker.getXVelocity();

        // Slow releases skip the fling and only snap. The fling starts at x 0 with unbounded x
        // limits and no vertical motion, and resetting lastFlingX lets computeScroll measure each
        // frame from that origin.
        if (Math.abs(xVelocity) > minFlingVelocity) {
            lastFlingX = 0;
            scroller.fling(0, 0, (int) xVelocity, (int) yVelocity, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
    }

    /**
     * 调整惯性值
     * @return 缺省滚动倍率
     */
    private float getScrollFactor(){
        // The fraction of each fling frame's distance that computeScroll adds to scrollOffset.
        return 0.5f;
    }

	/**
	 * 获取资源中的属性
	 * @param attrs 属性集合
	 */
    @SuppressLint("ResourceType")
    private void initAttributes(AttributeSet attrs) {
		
		// Attributes are read by position in the RulerView styleable array, and any missing one
		// keeps the default passed beside it.
		TypedArray a= getContext().obtainStyledAttributes(attrs, R.styleable.RulerView);
		if (a != null) {

			//刻线是否可见
			showTicks =  a.getBoolean(4, true);

            //刻线下注释字体尺寸
			labelTextSize = a.getDimension(1, dp(12));

            //选中满注释字体尺寸
            selectedTextSize = a.getDimension(9, dp(12));
            //标题字体尺寸
            titleTextSize = a.getDimension(6, dp(28));
            //刻线颜色
			axisColor = a.getColor(0, Color.rgb(228, 228, 228));

            // Falls back to the field's current value rather than a literal.
            titleColor = a.getColor(5, titleColor);

			//标注颜色
			labelColor = a.getColor(8, Color.rgb(151, 151, 151));
			//刻线间距
			tickSpacing = a.getDimension(11, 10*5);
			//最大缩放倍数，读取后未使用
			a.getInteger(10, 5);
			//选中标注颜色
			selectedLabelColor = a.getColor(7,Color.rgb(100, 100, 100));
			//指示器颜色
			indicatorColor = a.getColor(2, Color.rgb(161, 206, 231));

			rulerType = a.getInt(3, 1);

			// The TypedArray is recycled only after every value has been read from it.
			a.recycle();
		}
		// Paints are built after the attributes so they capture the configured colours and sizes.
		initPaints();
	}

    /**
     * 初始化画笔
     */
	private void initPaints() {

		axisPaint = new Paint();
		axisPaint.setAntiAlias(true);
		axisPaint.setColor(axisColor);
		axisPaint.setStyle(Paint.Style.STROKE);
		axisPaint.setStrokeWidth(dp(1));
		axisPaint.setTextSize(15);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(labelColor);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setStyle(Paint.Style.FILL);

        selectedLabelPaint = new Paint();
        selectedLabelPaint.setAntiAlias(true);
        // Starts with labelColor; drawTicks switches it to selectedLabelColor before each selected
        // label is drawn.
        selectedLabelPaint.setColor(labelColor);
        selectedLabelPaint.setTextSize(selectedTextSize);
        selectedLabelPaint.setStyle(Paint.Style.FILL);

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(titleColor);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setStyle(Paint.Style.FILL);

		indicatorPaint = new Paint();
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setColor(indicatorColor);
		// The indicator stem is three times the tick stroke width.
		indicatorPaint.setStrokeWidth(dp(1) * 3);
		indicatorPaint.setStyle(Paint.Style.STROKE);

	}

    /**
     * 滚动后对齐刻线
     */
	private void snapToTick(){
		//超出范围时对齐到两端，否则找到距离最近的刻线
        if(Math.abs(scrollOffset) > (maxIndex - minIndex) * tickSpacing / 2){
            // Beyond half the tick range, the offset is pulled to the nearer end. With 5 labels
            // (centre 3) the limit is 2 spacings: a positive overshoot targets index 2, putting
            // tick 1 at the centre, and a negative one targets -2, putting tick 5 there. The glide
            // takes 300 ms.
            smoothScrollToIndex((int)Math.rint(scrollOffset>0?centerIndex-minIndex:centerIndex-maxIndex),300);
        }else{
            // Inside the range, the offset rounds to the nearest whole step, e.g. offset 130 with
            // spacing 50 snaps to index 3 over 200 ms.
            smoothScrollToIndex((int)Math.rint(scrollOffset/ tickSpacing),200);
        }
	}

    /**
     * 重写滚动辅助类
     */
    @Override
    public void computeScroll() {

        if(scroller.computeScrollOffset()){

            // The fling starts at 0, so current minus the previous frame's position is the distance
            // moved this frame. Only half of it is applied.
            int currX = scroller.getCurrX();
            float delta = currX - lastFlingX;
            lastFlingX = currX;

            scrollOffset += delta*getScrollFactor();

            // While the offset stays within half the tick range, each fling frame also calls
            // snapToTick, which replaces any running snap animation with one aimed at the tick
            // nearest the new offset.
            if(Math.abs(scrollOffset) <  (maxIndex-minIndex)* tickSpacing / 2){
                snapToTick();
            }

        }
        super.computeScroll();
    }

	/**
	 * dp转px
	 * @param dp dp值
	 * @return 像素值
	 */
	public  int dp(float dp){
		// Rounds to the nearest pixel for non-negative input: at density 2.75, dp(15) is 41.25
		// plus 0.5, truncated to 41.
		return (int)(dp*getContext().getResources().getDisplayMetrics().density+0.5f);
	}
	/**
	 * 获取文字高度
	 * @param paint 文字画笔
	 * @return 文字高度
	 */
	public float getTextHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Full line height from ascent to descent; ascent is negative, so the difference is
		// positive.
		return fm.descent - fm.ascent;
	}

	/**
	 * 获取文字宽度
	 * @param paint 画笔
	 * @param text 文字
	 * @return 文字宽度
	 */
	public float getTextWidth(Paint paint, String text) {
		return paint.measureText(text);
	}

    /**
     * 滚动并切换到指定索引
     * @param index 标签索引
     * @param duration 滚动时长
     */
    public void smoothScrollToIndex(int index,int duration){

        // Any running snap is cleared first, so two animations never write scrollOffset at the
        // same time.
        if(scrollAnimation!=null) {
            clearAnimation();
        }
        // Index counts tick steps from the centre tick: the target offset is index times spacing,
        // and the animation starts from the current offset.
        scrollAnimation = new ScrollAnimation(index* tickSpacing,scrollOffset);
        scrollAnimation.setDuration(duration);
        startAnimation(scrollAnimation);

        if(listener !=null){
            // The tick that ends under the centre is centerIndex - index, stored one position
            // lower in the list; with centre 3 and index 2 that is element 0. The listener fires
            // only when this text differs from the last one reported, so repeated snaps, or two
            // ticks with equal text, stay silent.
            String label = labels.get(centerIndex - index-1);
            if(!label.equals(lastSelected)){
                //避免重复广播同一刻线的选中事件
                lastSelected = label;
                listener.onLabelSelected(label);
            }
        }
    }

    /**
     * 设置刻线注释
     * @param labels 注释集合
     */
    public void setLabels(List<String> labels,OnLabelSelectedListener listener)
    {
        this.listener = listener;
        // Entries are copied into the view's own list. The range becomes 1..size and the centre
        // (size+1)/2, e.g. 10 labels give centre 5 and 5 labels give 3.
        this.labels.clear();
        this.labels.addAll(labels);

        maxIndex = this.labels.size();
        minIndex = 1;
        centerIndex = (maxIndex+1)/2;
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Ticks are painted first, so the indicator and its image sit on top of them.
		super.onDraw(canvas);
        //1.画刻线
       drawTicks(canvas);
       //2.画游标
       drawIndicator(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

        // When disabled, every event is consumed without moving the ruler.
        if(!touchEnabled){
            return true;
        }

		int action = event.getAction();

        float vX = event.getX();

        // The tracker is created on first use and fed every event, including DOWN, so the velocity
        // covers the whole gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

		switch(action){
		case MotionEvent.ACTION_DOWN:
            // A new touch stops both the snap animation and any fling, so the finger takes control
            // of the offset.
            if(scrollAnimation!=null) {
                clearAnimation();
            }
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
            // The offset follows the finger one to one. lastTouchX is set below after DOWN and
            // after each MOVE, so the first move is measured from the touch-down point.
            lastDelta = vX -lastTouchX;
			scrollOffset += lastDelta;

			postInvalidate();
			break;
        case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
			// The fling starts before the snap, so the snap animation begins from the release
			// offset while computeScroll keeps adding fling distance. Returning false skips the
			// lastTouchX update.
			handleFling(event);

            snapToTick();

			return false;

		}
        lastTouchX = vX;

		return true;
	}

    /**
     * 设置是否允许触摸事件
     * @param enable 是否允许
     */
    public void setEnableTouch(boolean enable){
        touchEnabled = enable;
    }

    /**
     * 选中项改变事件回调接口
     */
	public interface OnLabelSelectedListener{
		/**
		 * Receives the label text of the tick that smoothScrollToIndex moves to the centre.
		 */
		void onLabelSelected(String label);
	}
}
