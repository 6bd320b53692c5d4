/*
 * TextSwitcher that cycles through a list of strings, swapping the shown text on a timer.
 * Construction runs ViewLoader.init and then reads colour, interval, size and gravity from the
 * CTextSwitcher styleable. It installs a factory that builds single-line, ellipsized TextViews
 * with those values, plus push-up animations. A Handler loop handles message 0 by showing the next
 * string and reposting itself every duration seconds. setStringList restarts the loop, and the
 * attach and detach callbacks resume or cancel it.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import bind.obj.BindAttrs;

import app.host.CustomAttrsHolder;

import java.util.List;

import obj.LayoutAttrs;

public class CTextSwitcher extends TextSwitcher implements CustomAttrsHolder
{

    private LayoutAttrs customAttrs;
    private boolean once=true;
    private BindAttrs bindAttrs;

    /**
     * Grows by one per tick and is taken modulo the list size, so with three strings and index 4
     * the string at position 1 is shown.
     */
    private int index = 0;
    private TextView mTvMsg;

    //属性
    //字体颜色
    private int textColor;
    //字体大小
    private int textSize=26;
    //间隔时间
    private int duration;
    //对齐
    private int gravity;

    /**
     * Fallback colour used when ts_textColor is absent.
     */
    private int defualt=Integer.MAX_VALUE;

    private List<String> stringList;


    public CTextSwitcher(Context context)
    {
        super(context);
        init(context,null);
    }

    public CTextSwitcher(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        ViewLoader.init(context, attrs, this);
        // setViewAttr dereferences customAttrs, so it must be non-null by this point or a
        // NullPointerException follows.
        setViewAttr(context,attrs);
    }

    private void setViewAttr(Context context, AttributeSet attrs) {
        TypedArray typedArray =context.obtainStyledAttributes(attrs, com.belmero.clibrary.R.styleable.CTextSwitcher);
        textColor=typedArray.getColor(com.belmero.clibrary.R.styleable.CTextSwitcher_ts_textColor,defualt);
        // Interval in seconds, defaulting to 4; the handler multiplies it by 1000, so 4 gives a
        // 4000 ms delay.
        duration=typedArray.getInteger(com.belmero.clibrary.R.styleable.CTextSwitcher_duration,4);
        textSize=typedArray.getInteger(com.belmero.clibrary.R.styleable.CTextSwitcher_ts_textSize,textSize);
        // The integer read above is stored as pixels, and makeView reads it back from customAttrs
        // with COMPLEX_UNIT_PX, so the default 26 gives 26 px text.
        customAttrs.setTextSizePx(textSize);
        gravity=typedArray.getInteger(com.belmero.clibrary.R.styleable.CTextSwitcher_ts_gravity,3);
        //布局
        setFactory(new ViewSwitcher.ViewFactory()
        {

            @Override
            public View makeView()
            {
                // mTvMsg is overwritten on each factory call, so it refers to the most recently
                // made child.
                mTvMsg = new TextView(getContext());
                mTvMsg.setEllipsize(TextUtils.TruncateAt.END);
                mTvMsg.setSingleLine(true);
                mTvMsg.setGravity(gravity);
                mTvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, customAttrs.getTextSize());
                mTvMsg.setTextColor(textColor);
                return mTvMsg;
            }
        });
        setInAnimation(getContext(), com.belmero.clibrary.R.anim.push_up_in);//进入动画
        setOutAnimation(getContext(), com.belmero.clibrary.R.anim.push_up_out);//退出动画
        typedArray.recycle();
    }

    @Override
    public LayoutAttrs getCustomAttrs()
    {
        return customAttrs;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        once= ViewLoader.loadCustomAttrs(customAttrs, once);
    }

    @Override
    public void setCustomAttrs(LayoutAttrs customAttrs)
    {
        this.customAttrs=customAttrs;
        this.customAttrs.applyToView();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The hasMessages check keeps a re-attach from starting a second loop alongside one that
        // is already pending.
        if (stringList != null && (!stringList.isEmpty()) && !handler.hasMessages(0)) {
            handler.sendEmptyMessageDelayed(0, duration * 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        handler.removeMessages(0);
        super.onDetachedFromWindow();
    }


    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A null or empty list ends the loop here, because no further message is posted.
            if (stringList != null && (!stringList.isEmpty())) {
                setText(stringList.get(index % stringList.size()));
                index++;
                handler.sendEmptyMessageDelayed(0, duration * 1000);
            }
        }
    };

    public void setStringList(List<String> stringList)
    {
        this.stringList=stringList;
        handler.removeMessages(0);
        // A zero delay shows the next string at once; passing null still posts one message, which
        // the handler then ignores.
        handler.sendEmptyMessageDelayed(0,0);
    }
}
