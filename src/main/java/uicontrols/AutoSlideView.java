package uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;

import bind.obj.BindAttrs;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import obj.LayoutAttrs;

import view.ViewLoader;

/**
 * Image carousel (AutoSlideBinder fills it): one page per image URL, turning to the next page
 * every few seconds while shown, and back to the first after the last.
 */
public class AutoSlideView extends ViewPager implements CustomAttrsHolder, BindAttrsHolder {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private static final long SLIDE_INTERVAL = 4000;
    private boolean once = true;
    private BindAttrs bindAttrs;
    private LayoutAttrs customAttrs;
    private final List<String> images = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private final Runnable slide = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                setCurrentItem((getCurrentItem() + 1) % images.size());
            }
            postDelayed(this, SLIDE_INTERVAL);
        }
    };

    public AutoSlideView(Context context) {
        super(context);
        ViewLoader.init(context, null, this);
    }

    public AutoSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewLoader.init(context, attrs, this);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Replaces the pages with the given images and starts again at the first.
     */
    public void setImages(final Context context, List<String> urls) {
        images.clear();
        images.addAll(urls);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(position);
                        }
                    }
                });
                Glide.with(context).load(images.get(position)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(slide);
        postDelayed(slide, SLIDE_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(slide);
        super.onDetachedFromWindow();
    }

    @Override
    public BindAttrs getBindAttrs() {
        return bindAttrs;
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public LayoutAttrs getCustomAttrs() {
        return customAttrs;
    }

    @Override
    public void setCustomAttrs(LayoutAttrs customAttrs) {
        this.customAttrs = customAttrs;
        customAttrs.applyToView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        once = ViewLoader.loadCustomAttrs(customAttrs, once);
    }
}
