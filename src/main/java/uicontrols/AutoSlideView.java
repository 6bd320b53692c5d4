/*
 * Pages through image URLs, each shown by a CImageView that loads its URL and is removed again
 * when the pager destroys its page. While the view is attached, the slide runnable reposts itself
 * every SLIDE_DELAY_MS and advances the current page, wrapping back to the first. Attaching starts
 * that loop and detaching stops it. A tap on a page reports its position to the listener.
 * ViewLoader.init is given the attributes and this view in both constructors, and the bind
 * attributes are kept for BindAttrsHolder.
 */
package uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.host.BindAttrsHolder;
import bind.obj.BindAttrs;
import view.CImageView;
import view.ViewLoader;

/**
 * Image pager (AutoSlideBinder) that moves on to the next image every few seconds.
 */
public class AutoSlideView extends ViewPager implements BindAttrsHolder {
    private static final long SLIDE_DELAY_MS = 3000;
    private BindAttrs bindAttrs;
    private final List<String> images = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private final Runnable slide = new Runnable() {
        @Override
        public void run() {
            // Wraps around: with 3 images at index 2, (2 + 1) % 3 moves to 0. With 0 or 1 image
            // the page stays put and only the next run is scheduled.
            if (images.size() > 1) setCurrentItem((getCurrentItem() + 1) % images.size());
            // Reposts itself, so the loop runs until removeCallbacks stops it.
            postDelayed(this, SLIDE_DELAY_MS);
        }
    };

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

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

    public void setImages(final Context context, List<String> urls) {
        // The URLs are copied into the view's own list, and each call installs a fresh adapter
        // over it.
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
                CImageView image = new CImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.loadFromUrl(images.get(position));
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is fixed when the page is created and is the one reported
                        // on a tap.
                        if (onItemClickListener != null) onItemClickListener.onItemClick(position);
                    }
                });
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
        // Removing first keeps a second attach from starting a second loop, which would advance
        // pages twice as often.
        removeCallbacks(slide);
        postDelayed(slide, SLIDE_DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so it does not keep posting after the view leaves the window.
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
}
