/*
 * Static helpers that inflate layouts, turn dp and design-screen fractions into pixels, parse size
 * strings, and push a LayoutAttrs onto a view's text size, size limits, layout params and
 * background. The design screen size comes from the nearest ancestor CustomAttrsHolder that gives
 * one, or else from the DisplayScale defaults. scaleView walks an inflated tree so that each
 * holder applies its own attributes. The other helpers read system bar sizes from framework
 * resources, resize a root to the visible window, and keep a character counter in step with an
 * input.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import app.host.CustomAttrsHolder;
import display.DisplayScale;
import obj.CApplication;
import obj.LayoutAttrs;

/**
 * View helpers of the library: inflating, the design-screen scaling of LayoutAttrs, system bar
 * sizes and the keyboard layout listener.
 */
public class ViewUtil {
    /**
     * The color checks in applyAttrs compare against this value to tell that no color was given,
     * which keeps it apart from 0.
     */
    private static final int UNSET_COLOR = 0x7FFFFFFF;

    /**
     * With a non-null root the inflated view is attached and the root, not the new view, is
     * returned; with null the new view comes back unattached.
     */
    public static View inflate(int layoutId, ViewGroup root) {
        return LayoutInflater.from(CApplication.appContext).inflate(layoutId, root);
    }

    public static View inflateView(int layoutId, ViewGroup root) {
        return inflate(layoutId, root);
    }

    /** An adapter's item (list cell, pager page): kept unattached, with the size its layout gives its root. */
    public static View u(int layoutId, ViewGroup root) {
        // Inflating against a parent with attachToRoot false turns the layout's own width and
        // height into layout params without adding the view anywhere; a throwaway FrameLayout is
        // that parent when none is passed.
        return LayoutInflater.from(CApplication.appContext).inflate(layoutId, root != null ? root : new android.widget.FrameLayout(CApplication.appContext), false);
    }

    public static int dp(Context context, float dp) {
        // Adding 0.5 before the cast rounds half up: at density 1.5, 3 dp gives 4.5 + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A fraction of the screen width in pixels, rounded up. */
    public static int scaleWidth(float fraction) {
        // Rounding up keeps any nonzero fraction at one pixel or more: with widthScale 1080,
        // 0.0347 gives 37.476, returned as 38.
        return (int) Math.ceil(fraction * DisplayScale.widthScale);
    }

    public static int scaleHeight(float fraction) {
        return (int) Math.ceil(fraction * DisplayScale.heightScale);
    }

    public static int ratioToPx(float ratio) {
        return scaleWidth(ratio);
    }

    /** "3.47%" gives 0.0347; a plain number is already a fraction; empty or unreadable gives 0. */
    public static float parseSize(String size) {
        if (TextUtils.isEmpty(size)) return 0;
        try {
            String s = size.trim();
            // Trimming comes first, so " 50% " reads as 50 / 100 = 0.5; only a trailing percent
            // sign divides, so "1.5" stays 1.5.
            return s.endsWith("%") ? Float.parseFloat(s.substring(0, s.length() - 1)) / 100f : Float.parseFloat(s);
        } catch (NumberFormatException e) {
            // Text such as "10px" ends here and gives 0 instead of throwing.
            return 0;
        }
    }

    public static String parseMapping(String mapping) {
        return mapping == null ? "" : mapping.trim();
    }

    public static int getDesignScreenWidth(View view) {
        // The walk starts at the parent, so the view's own attributes are not consulted, and the
        // nearest holder with a positive width wins.
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p instanceof CustomAttrsHolder && ((CustomAttrsHolder) p).getCustomAttrs() != null
                    && ((CustomAttrsHolder) p).getCustomAttrs().designScreenWidth > 0) {
                return ((CustomAttrsHolder) p).getCustomAttrs().designScreenWidth;
            }
        }
        return DisplayScale.defaultDesignWidth;
    }

    public static int getDesignScreenHeight(View view) {
        // The height is looked up on its own, so width and height may come from different
        // ancestors.
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p instanceof CustomAttrsHolder && ((CustomAttrsHolder) p).getCustomAttrs() != null
                    && ((CustomAttrsHolder) p).getCustomAttrs().designScreenHeight > 0) {
                return ((CustomAttrsHolder) p).getCustomAttrs().designScreenHeight;
            }
        }
        return DisplayScale.defaultDesignHeight;
    }

    /** Takes the design screen size from the nearest parent that gives one. */
    public static void readAttrs(LayoutAttrs attrs, View view) {
        // Only 0 counts as unset; a size already present is kept.
        if (attrs.designScreenWidth == 0) attrs.designScreenWidth = getDesignScreenWidth(view);
        if (attrs.designScreenHeight == 0) attrs.designScreenHeight = getDesignScreenHeight(view);
    }

    /** Applies the custom sizes, the shape background and the pressed background to the view. */
    public static void applyAttrs(View view, LayoutAttrs attrs) {
        if (attrs == null) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (attrs.getTextSize() > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, attrs.getTextSize());
            // A positive pixel maximum takes precedence over the other one.
            int maxWidth = attrs.getMaxWidthPx() > 0 ? attrs.getMaxWidthPx() : attrs.getMaxWidth();
            if (maxWidth > 0) textView.setMaxWidth(maxWidth);
        }
        if (attrs.getMinWidth() > 0) view.setMinimumWidth(attrs.getMinWidth());
        if (attrs.getMinHeight() > 0) view.setMinimumHeight(attrs.getMinHeight());
        // Without layout params, which a view lacks before it is added to a parent, only text, min
        // sizes and background are applied.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if (attrs.getWidthValue() > 0) lp.width = attrs.getWidth();
            if (attrs.getHeightValue() > 0) lp.height = attrs.getHeight();
            // This has an effect only after a measure pass, and it then overrides any height set
            // just above.
            if (attrs.isToSquare() && view.getMeasuredWidth() > 0) lp.height = view.getMeasuredWidth();
        }
        int solid = attrs.getSolidColor();
        int stroke = attrs.getStrokeColor();
        Drawable background = view.getBackground();
        // A shape is built for a real solid color (neither 0 nor unset) or for any stroke; a
        // stroke alone gets a transparent fill.
        if ((solid != 0 && solid != UNSET_COLOR) || stroke != UNSET_COLOR) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(solid == UNSET_COLOR ? 0 : solid);
            if (stroke != UNSET_COLOR) shape.setStroke(attrs.getStrokeWidth(), stroke);
            float r = attrs.getCornerPx() > 0 ? attrs.getCornerPx() : attrs.getCorner() * DisplayScale.widthScale;
            int d = attrs.getCornerDirection();
            // The direction is a bit mask: 1 top-left, 2 top-right, 4 bottom-right, 8 bottom-left;
            // d = 3 rounds only the top corners, d = 0 none.
            float lt = (d & 1) != 0 ? r : 0, rt = (d & 2) != 0 ? r : 0, rb = (d & 4) != 0 ? r : 0, lb = (d & 8) != 0 ? r : 0;
            // GradientDrawable takes an x and a y radius per corner in this order, so each value
            // appears twice.
            shape.setCornerRadii(new float[]{lt, lt, rt, rt, rb, rb, lb, lb});
            background = shape;
        }
        if (attrs.getClickBackground() != null) {
            StateListDrawable states = new StateListDrawable();
            // Pressed goes first because StateListDrawable uses the first match and the empty
            // state set matches everything.
            states.addState(new int[]{android.R.attr.state_pressed}, attrs.getClickBackground());
            if (background != null) states.addState(new int[]{}, background);
            background = states;
        }
        // The background is compared by reference, so it is replaced only when a new drawable was
        // built.
        if (background != view.getBackground()) view.setBackground(background);
    }

    /** Applies the custom attributes of every holder in a freshly inflated tree. */
    public static void scaleView(View view) {
        // Each holder applies its attributes before its children are visited, depth first.
        if (view instanceof CustomAttrsHolder && ((CustomAttrsHolder) view).getCustomAttrs() != null) {
            ((CustomAttrsHolder) view).getCustomAttrs().applyToView();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) scaleView(group.getChildAt(i));
        }
    }

    private static int systemDimension(String name) {
        Resources res = Resources.getSystem();
        // getIdentifier returns 0 when the resource does not exist, and 0 px is then reported.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight() {
        return systemDimension("status_bar_height");
    }

    public static int getNavigationBarHeight() {
        return systemDimension("navigation_bar_height");
    }

    public static boolean hasNavigationBar() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    /**
     * Keeps the view as tall as the visible window, so the soft keyboard does not cover it (the
     * translucent status bar stops adjustResize from doing this).
     */
    public static ViewTreeObserver.OnGlobalLayoutListener createLayoutListener(Activity activity, final View root) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                ViewGroup.LayoutParams lp = root.getLayoutParams();
                // The requestLayout below brings another global layout; comparing with lastHeight
                // stops that from looping.
                if (r.bottom <= 0 || r.bottom == lastHeight || lp == null) return;
                lastHeight = r.bottom;
                // The bottom of the visible frame moves up when the keyboard opens: a bottom of
                // 1200 shrinks the root to 1200 px, and the larger bottom after closing restores
                // it.
                lp.height = r.bottom;
                root.requestLayout();
            }
        };
    }

    public static ViewTreeObserver.OnGlobalLayoutListener createGlobalLayoutListener(Activity activity, View root) {
        return createLayoutListener(activity, root);
    }

    /** Cuts the input at max characters and shows "prefix count/max" in the hint view. */
    public static void limitTextLength(EditText input, final TextView hintView, final String prefix, final int max) {
        // setFilters replaces any filters the input already had.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        // Shows the count of text already present: 12 characters, an empty prefix and max 200 read
        // "12/200".
        hintView.setText(prefix + input.length() + "/" + max);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                hintView.setText(prefix + s.length() + "/" + max);
            }
        });
    }
}
