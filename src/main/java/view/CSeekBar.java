/*
 * A SeekBar that holds layout and binding attributes. Each of its four constructors runs
 * ViewLoader.init. onMeasure passes customAttrs and a flag kept between passes to
 * ViewLoader.loadCustomAttrs, and setCustomAttrs applies new attributes right away.
 */
package view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import bind.obj.BindAttrs;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;

import obj.LayoutAttrs;

public class CSeekBar extends SeekBar implements CustomAttrsHolder, BindAttrsHolder
{

    private BindAttrs bindAttrs;
    private LayoutAttrs customAttrs;
    private boolean once = true;

    public CSeekBar(Context context)
    {
        super(context);
        ViewLoader.init(context, null, this);
    }

    public CSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        ViewLoader.init(context, attrs, this);
    }

    public CSeekBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        ViewLoader.init(context, attrs, this);
    }

    /**
     * The four-argument SeekBar constructor exists from API 21 on, so this overload is only usable
     * there.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        ViewLoader.init(context, attrs, this);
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

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The returned flag is stored and passed back on the next measure pass.
        once = ViewLoader.loadCustomAttrs(customAttrs, once);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs)
    {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(LayoutAttrs customAttrs)
    {
        this.customAttrs = customAttrs;
        // Applied immediately, so customAttrs must not be null.
        this.customAttrs.applyToView();
    }
}
