/*
 * Extends LinearLayout to carry custom layout attributes, bind attributes, a list of validation
 * rules and an optional convert view id read from XML, and can draw itself into a bitmap. Every
 * constructor goes through init, which hands the view to ViewLoader and then reads the id. After
 * each measure pass, the held custom attributes and the once flag go to
 * ViewLoader.loadCustomAttrs, and its return value becomes the new flag.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import bind.binder.LayoutBinder;
import bind.obj.BindAttrs;

import com.belmero.clibrary.R;

import app.host.CustomAttrsHolder;
import app.host.ValidatorListHolder;

import java.util.ArrayList;
import java.util.List;

import data.ValidRule;
import interfaces.IView;
import obj.LayoutAttrs;

public class CLinearLayout extends LinearLayout
        implements CustomAttrsHolder, IView.IBindAttrs, ValidatorListHolder {
    private LayoutAttrs customAttrs;
    private BindAttrs bindAttrs;
    private LayoutBinder layoutBinder;
    /**
     * Starts with room for 15 rules; getValidArr returns this same list, so callers and addValid
     * share one instance.
     */
    public List<ValidRule> validArr = new ArrayList<>(15);
    private boolean once = true;
    /**
     * Stays -1 when the attribute is absent or when the view runs in the layout editor.
     */
    private int convertViewId = -1;

    public CLinearLayout(Context context) {
        super(context);
        init(context, null);
    }

    public CLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    public void addValid(ValidRule validRule) {
        validArr.add(validRule);
    }

    /**
     * Needs layout params set, or this throws a NullPointerException. A size in pixels is kept;
     * match_parent and wrap_content take the content's size.
     */
    public Bitmap createBitmap() {
        int width = this.getLayoutParams().width;
        int height = this.getLayoutParams().height;
        // A width of 300 gives EXACTLY 300, while match_parent (-1) or wrap_content (-2) is
        // clamped to 0 with UNSPECIFIED, so the content picks its own size.
        this.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0),
                        width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(Math.max(height, 0),
                        height > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED));
        // Laying out at the origin with the measured size makes getWidth and getHeight match it; a
        // measured size of zero makes Bitmap.createBitmap throw.
        this.layout(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(this.getWidth() , this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        this.draw(canvas);
        return bitmap;
    }

    @Override
    public BindAttrs getBindAttrs() {
        return bindAttrs;
    }

    public int getConvertViewId() {
        return convertViewId;
    }

    @Override
    public LayoutAttrs getCustomAttrs() {
        return customAttrs;
    }

    public LayoutBinder getLayoutBinder() {
        if (layoutBinder == null) {
            // Created on first request and reused after that.
            layoutBinder = new LayoutBinder<CLinearLayout>(this);
        }
        return layoutBinder;
    }

    @Override
    public List<ValidRule> getValidArr() {
        return validArr;
    }

    public void init(Context context, AttributeSet attrs) {
        ViewLoader.init(context, attrs, this);
        if (isInEditMode()) {
            return;
        }
        // Reads from the CRecyclerView styleable; recycle hands the TypedArray back once the id is
        // read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CRecyclerView);
        convertViewId = typedArray.getResourceId(R.styleable.CRecyclerView_convertViewId, -1);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // customAttrs is still null here until setCustomAttrs has been called; the returned flag
        // replaces once.
        once = ViewLoader.loadCustomAttrs(customAttrs, once);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(LayoutAttrs customAttrs) {
        this.customAttrs = customAttrs;
        // Applies the attributes at once, so passing null throws right after the field is set.
        customAttrs.applyToView();
    }
}
