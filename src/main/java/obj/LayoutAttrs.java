/*
 * Holds layout and styling attributes for one custom view: obtain reads them once from XML, and
 * ViewUtil later pushes them onto the view. Most sizes are stored as fractions of a design screen.
 * Pixel setters divide by the design width or height, string setters go through
 * ViewUtil.parseSize, and the int getters multiply by DisplayScale.widthScale or heightScale and
 * round up. Margins and paddings from the standard android attributes are kept apart as raw pixel
 * offsets. Each instance is bound to one host view, which the constructor links in both
 * directions.
 */
package obj;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.belmero.clibrary.R;

import app.host.CustomAttrsHolder;

import display.DisplayScale;

import utils.Logger;
import utils.ViewUtil;

@SuppressWarnings("ALL")
public class LayoutAttrs {
    /**
     * These fields hold fractions of the design size; the matching int getters scale them to
     * device pixels.
     */
    private float textSize;
    private int referenceWidth;
    private float shadowDx;
    private float shadowDy;
    private float textWidth;
    private float textHeight;
    private float iconWidth;
    private float iconHeight;
    private float dividerWidth;
    private float dividerHeight;
    private float borderWidth;
    private int cornerDirection;
    private int hideMode;
    private int maxLines;
    private int alignMode;
    private int gravityMode;
    private int cornerShape;
    /**
     * Raw pixel offsets from the standard margin and padding attributes. They are kept apart from
     * the fraction fields, and nothing in this class converts between the two.
     */
    private int marginLeftPx, marginRightPx, marginTopPx, marginBottomPx;
    private int paddingLeftPx, paddingRightPx, paddingTopPx, paddingBottomPx;
    /**
     * Raw int from cmaxWidthPx, independent of the maxWidth fraction.
     */
    private int maxWidthPx;
    private int strokeWidth;
    private int viewportWidth;
    private float width;
    private float height;
    private float marginStart;
    private Drawable clickBackground;
    private float marginEnd;
    private float marginTop;
    private float marginBottom;
    private float marginHorizontal;
    private float marginVertical;
    private float iconSize;
    private float iconPadding;
    private float paddingStart;
    private float paddingEnd;
    private float paddingTop;
    private float paddingBottom;
    private float shadowRadius;
    private float outlineWidth;
    private float minWidth;
    private float maxWidth;
    private float minHeight;
    private float maxHeight;
    private float letterSpacing;
    private float lineSpacing;
    private float corner;
    /**
     * Design screen size in pixels as given in the layout. 0 means not given, and the ratio
     * helpers then fall back to the DisplayScale defaults.
     */
    public int designScreenWidth = 0;
    public int designScreenHeight = 0;
    private float cornerPx = 0.0F;
    /**
     * Field defaults. obtain overwrites stroke color with the layout value or this same default,
     * and overwrites solid color with 0 when the layout gives none.
     */
    private int strokeColor = 0x7FFFFFFF;
    private int solidColor = 0x7FFFFFFF;
    private boolean toSquare = false;
    /**
     * Each mapping holds what ViewUtil.parseMapping returned, and the has*Mapping checks count
     * null and empty alike as absent.
     */
    private String entityMapping = "";
    private String getMapping = "";
    private String setMapping = "";
    private String selectMapping = "";
    private String visibleMapping = "";
    /**
     * The view these attributes belong to. The public constructor sets it, and applyToView and
     * applyAndRefresh use it.
     */
    private View hostView;

    /**
     * Leaves hostView null; outside code has to go through the public constructor, which needs a
     * holder.
     */
    private LayoutAttrs() {
    }

    /**
     * The holder must itself be a View, because it is cast; any other holder throws
     * ClassCastException. This instance is registered on the holder before any attribute is read,
     * so the holder has it even when obtain returns early.
     */
    public LayoutAttrs(CustomAttrsHolder customAttrsHolder) {
        hostView = (View) customAttrsHolder;
        customAttrsHolder.setCustomAttrs(this);
    }

    /**
     * Builds the attributes for a holder and fills them from XML. When reading is skipped, or when
     * an exception is caught and logged, the object is still returned with whatever was set so
     * far, so the result is never null.
     */
    public static LayoutAttrs obtain(Context context, AttributeSet attrs, CustomAttrsHolder
            customAttrsHolder) {
        LayoutAttrs customAttrs = new LayoutAttrs(customAttrsHolder);
        try {
            // In the layout editor, nothing is read from XML and every field keeps its default.
            if (customAttrs.hostView.isInEditMode()) {
                return customAttrs;
            }
            if (null == attrs) {
                return customAttrs;
            }
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.CustomAttrs);
            // Both default to 0, which means the global design size is used.
            customAttrs.designScreenWidth = typedArray.getInt(R.styleable.CustomAttrs_cdesignScreenWidth, 0);
            customAttrs.designScreenHeight = typedArray.getInt(R.styleable.CustomAttrs_cdesignScreenHeight, 0);


            //--------------------------------------------------------------------margin start//
            TypedArray marginTypedArray = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.layout_margin});
            // getDimensionPixelOffset truncates the dimension to an int. Because 0 is treated as
            // unset, an explicit 0 margin reads the same as no margin.
            int marginWidthPx = marginTypedArray.getDimensionPixelOffset(0, 0);
            marginTypedArray.recycle();
            // Precedence: a nonzero layout_margin sets all four sides. Otherwise marginHorizontal
            // is tried, then left and right; vertical is tried the same way, then top and bottom.
            // Example: marginHorizontal 8 px and marginTop 4 px, with no margin or marginVertical,
            // gives left and right 8, top 4 and bottom 0.
            if (marginWidthPx == 0) {
                marginTypedArray = context.obtainStyledAttributes(attrs,
                        new int[]{android.R.attr.layout_marginHorizontal});
                marginWidthPx = marginTypedArray.getDimensionPixelOffset(0, 0);
                customAttrs.setMarginLeftPx(marginWidthPx);
                customAttrs.setMarginRightPx(marginWidthPx);
                marginTypedArray.recycle();
                // The single sides are read only when the horizontal value is 0; each one defaults
                // to 0.
                if (marginWidthPx == 0) {
                    marginTypedArray = context.obtainStyledAttributes(attrs,
                            new int[]{android.R.attr.layout_marginLeft});
                    customAttrs.setMarginLeftPx(marginTypedArray.getDimensionPixelOffset(0, 0));
                    marginTypedArray.recycle();
                    marginTypedArray = context.obtainStyledAttributes(attrs,
                            new int[]{android.R.attr.layout_marginRight});
                    customAttrs.setMarginRightPx(marginTypedArray.getDimensionPixelOffset(0, 0));
                    marginTypedArray.recycle();
                }

                // The vertical value is read whatever the horizontal branch found, so the two axes
                // fall back independently.
                marginTypedArray = context.obtainStyledAttributes(attrs,
                        new int[]{android.R.attr.layout_marginVertical});
                marginWidthPx = marginTypedArray.getDimensionPixelOffset(0, 0);
                customAttrs.setMarginTopPx(marginWidthPx);
                customAttrs.setMarginBottomPx(marginWidthPx);
                marginTypedArray.recycle();
                if (marginWidthPx == 0) {
                    marginTypedArray = context.obtainStyledAttributes(attrs,
                            new int[]{android.R.attr.layout_marginTop});
                    customAttrs.setMarginTopPx(marginTypedArray.getDimensionPixelOffset(0, 0));
                    marginTypedArray.recycle();

                    marginTypedArray = context.obtainStyledAttributes(attrs,
                            new int[]{android.R.attr.layout_marginBottom});
                    customAttrs.setMarginBottomPx(marginTypedArray.getDimensionPixelOffset(0, 0));
                    marginTypedArray.recycle();
                }
            } else {
                customAttrs.setMarginLeftPx(marginWidthPx);
                customAttrs.setMarginRightPx(marginWidthPx);
                customAttrs.setMarginTopPx(marginWidthPx);
                customAttrs.setMarginBottomPx(marginWidthPx);
            }
            //--------------------------------------------------------------------margin end//

            //--------------------------------------------------------------------padding start//
            TypedArray paddingTypedArray = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.padding});
            // Follows the same precedence as margins: padding first, then paddingHorizontal and
            // paddingVertical, then the single sides, with 0 treated as unset.
            int paddingWidthPx = paddingTypedArray.getDimensionPixelOffset(0, 0);
            paddingTypedArray.recycle();
            if (paddingWidthPx == 0) {
                paddingTypedArray = context.obtainStyledAttributes(attrs,
                        new int[]{android.R.attr.paddingHorizontal});
                paddingWidthPx = paddingTypedArray.getDimensionPixelOffset(0, 0);
                customAttrs.setPaddingLeftPx(paddingWidthPx);
                customAttrs.setPaddingRightPx(paddingWidthPx);
                paddingTypedArray.recycle();
                if (paddingWidthPx == 0) {
                    paddingTypedArray = context.obtainStyledAttributes(attrs,
                            new int[]{android.R.attr.paddingLeft});
                    customAttrs.setPaddingLeftPx(paddingTypedArray.getDimensionPixelOffset(0, 0));
                    paddingTypedArray.recycle();
                    paddingTypedArray = context.obtainStyledAttributes(attrs,
                            new int[]{android.R.attr.paddingRight});
                    customAttrs.setPaddingRightPx(paddingTypedArray.getDimensionPixelOffset(0, 0));
                    paddingTypedArray.recycle();
                }

                paddingTypedArray = context.obtainStyledAttributes(attrs,
                        new int[]{android.R.attr.paddingVertical});
                paddingWidthPx = paddingTypedArray.getDimensionPixelOffset(0, 0);
                customAttrs.setPaddingTopPx(paddingWidthPx);
                customAttrs.setPaddingBottomPx(paddingWidthPx);
                paddingTypedArray.recycle();
                if (paddingWidthPx == 0) {
                    paddingTypedArray = context.obtainStyledAttributes(attrs,
                            new int[]{android.R.attr.paddingTop});
                    customAttrs.setPaddingTopPx(paddingTypedArray.getDimensionPixelOffset(0, 0));
                    paddingTypedArray.recycle();
                    paddingTypedArray = context.obtainStyledAttributes(attrs,
                            new int[]{android.R.attr.paddingBottom});
                    customAttrs.setPaddingBottomPx(paddingTypedArray.getDimensionPixelOffset(0, 0));
                    paddingTypedArray.recycle();
                }
            } else {
                customAttrs.setPaddingLeftPx(paddingWidthPx);
                customAttrs.setPaddingRightPx(paddingWidthPx);
                customAttrs.setPaddingTopPx(paddingWidthPx);
                customAttrs.setPaddingBottomPx(paddingWidthPx);
            }
            //--------------------------------------------------------------------padding end//

            String size = typedArray.getString(R.styleable.CustomAttrs_cminWidth);
            customAttrs.setMinWidth(size);

            // The cmaxWidth string sets the fraction, while cmaxWidthPx is stored apart as a raw
            // int that defaults to 0.
            customAttrs.setMaxWidth(typedArray.getString(R.styleable.CustomAttrs_cmaxWidth));
            customAttrs.setMaxWidthPx(typedArray.getInt(R.styleable.CustomAttrs_cmaxWidthPx, 0));
            customAttrs.setMinHeight(typedArray.getString(R.styleable.CustomAttrs_cminHeight));
            customAttrs.setCorner(typedArray.getString(R.styleable.CustomAttrs_ccorner));
            // getDimension keeps the fractional pixel value, unlike the truncated offsets above.
            // cornerPx is never turned into a design fraction.
            float cornerPx = typedArray.getDimension(R.styleable.CustomAttrs_ccornerPx, 0);
            customAttrs.setCornerPx(cornerPx);
            // Defaults to 0xf when the layout gives no direction.
            int cornerDerection = typedArray.getInt(R.styleable.CustomAttrs_ccornerDirection, 0xf);
            customAttrs.setCornerDirection(cornerDerection);
            boolean toSquare = typedArray.getBoolean(R.styleable.CustomAttrs_ctoSquare, false);
            customAttrs.setToSquare(toSquare);
            // getDrawable gives null when the attribute is absent.
            customAttrs.setClickBackground(typedArray.getDrawable(R.styleable.CustomAttrs_onClickBackground));
            size = typedArray.getString(R.styleable.CustomAttrs_ctextSize);
            customAttrs.setTextSize(size);
            customAttrs.setEntityMapping(typedArray.getString(R.styleable.CustomAttrs_entityMapping));
            customAttrs.setGetMapping(typedArray.getString(R.styleable.CustomAttrs_getMapping));
            customAttrs.setSetMapping(typedArray.getString(R.styleable.CustomAttrs_setMapping));
            customAttrs.setSelectMapping(typedArray.getString(R.styleable.CustomAttrs_selectMapping));
            customAttrs.setVisibleMapping(typedArray.getString(R.styleable.CustomAttrs_visibleMapping));
            // -1 marks an unset hide mode, and getHiddenVisibility then returns GONE.
            int defaultValue = -1;
            int hideMode = typedArray.getInt(R.styleable.CustomAttrs_hideMode, defaultValue);
            customAttrs.setHideMode(hideMode);
            customAttrs.setStrokeColor(typedArray.getColor(R.styleable.CustomAttrs_strokeColor, 0x7FFFFFFF));
            customAttrs.setSolidColor(typedArray.getColor(R.styleable.CustomAttrs_solidColor, 0));
            // Stroke width is a plain integer, 2 when absent, and none of the getters scale it.
            customAttrs.setStrokeWidth(typedArray.getInteger(R.styleable.CustomAttrs_strokeWidth, 2));
            // Must come after the last read, since a recycled TypedArray must not be used again.
            typedArray.recycle();
        } catch (Exception e) {
            Logger.printException(LayoutAttrs.class, e);
        }
        return customAttrs;
    }

    /**
     * Passes this object and the host view to ViewUtil.readAttrs first, then applies. Calling
     * applyToView alone skips that read step.
     */
    public void applyAndRefresh() {
        ViewUtil.readAttrs(this, hostView);
        applyToView();
    }


    public void applyToView() {
        ViewUtil.applyAttrs(hostView, this);
    }

    /**
     * True only for a non-null, non-empty mapping; the other three checks work the same way.
     */
    public boolean hasGetMapping() {
        return !TextUtils.isEmpty(getMapping);
    }

    public boolean hasSetMapping() {
        return !TextUtils.isEmpty(setMapping);
    }

    public boolean hasSelectMapping() {
        return !TextUtils.isEmpty(selectMapping);
    }

    public boolean hasVisibleMapping() {
        return !TextUtils.isEmpty(visibleMapping);
    }

    /**
     * A dialog's content panel: 80% of the screen wide.
     */
    public void initDialogContent() {
        setWidth("80%");
        applyToView();
    }

    /**
     * Stores whatever ViewUtil.parseSize returns for the string as is. The Px variant below
     * converts pixels to a fraction instead.
     */
    public void setWidth(String size) {
        width = ViewUtil.parseSize(size);
    }

    /**
     * Example: 360 px over a design width of 720 stores 0.5.
     */
    public void setWidthPx(int px) {
        width = pxToWidthRatio(px);
    }

    public void setHeight(String size) {
        height = ViewUtil.parseSize(size);
    }

    /**
     * Divides by the design height, not the width.
     */
    public void setHeightPx(int px) {
        height = pxToHeightRatio(px);
    }

    /**
     * These margin and padding setters take design pixels and store fractions: start and end of
     * the design width, top and bottom of the design height. They leave the raw marginLeftPx-style
     * fields untouched.
     */
    public void setMarginStart(int px) {
        marginStart = pxToWidthRatio(px);
    }

    public void setMarginEnd(int px) {
        marginEnd = pxToWidthRatio(px);
    }

    public void setMarginTop(int px) {
        marginTop = pxToHeightRatio(px);
    }

    public void setMarginBottom(int px) {
        marginBottom = pxToHeightRatio(px);
    }

    public void setPaddingStart(int px) {
        paddingStart = pxToWidthRatio(px);
    }

    public void setPaddingEnd(int px) {
        paddingEnd = pxToWidthRatio(px);
    }

    public void setPaddingTop(int px) {
        paddingTop = pxToHeightRatio(px);
    }

    public void setPaddingBottom(int px) {
        paddingBottom = pxToHeightRatio(px);
    }

    public void setMinWidth(String size) {
        minWidth = ViewUtil.parseSize(size);
    }

    public void setMaxWidth(String size) {
        maxWidth = ViewUtil.parseSize(size);
    }

    /**
     * This int overload turns design pixels into a width fraction, unlike setMaxWidthPx, which
     * stores the raw number.
     */
    public void setMaxWidth(int px) {
        maxWidth = pxToWidthRatio(px);
    }

    public void setMinHeight(String size) {
        minHeight = ViewUtil.parseSize(size);
    }

    public void setCorner(String size) {
        corner = ViewUtil.parseSize(size);
    }

    public void setTextSize(String size) {
        textSize = ViewUtil.parseSize(size);
    }

    /**
     * Text size is stored as a width fraction, and getTextSize scales it by widthScale.
     */
    public void setTextSizePx(int px) {
        textSize = pxToWidthRatio(px);
    }

    public void setShadowDx(String size) {
        shadowDx = ViewUtil.parseSize(size);
    }

    public void setShadowDy(String size) {
        shadowDy = ViewUtil.parseSize(size);
    }

    public void setTextWidth(String size) {
        textWidth = ViewUtil.parseSize(size);
    }

    public void setTextHeight(String size) {
        textHeight = ViewUtil.parseSize(size);
    }

    public void setIconWidth(String size) {
        iconWidth = ViewUtil.parseSize(size);
    }

    public void setIconHeight(String size) {
        iconHeight = ViewUtil.parseSize(size);
    }

    public void setDividerWidth(String size) {
        dividerWidth = ViewUtil.parseSize(size);
    }

    public void setDividerHeight(String size) {
        dividerHeight = ViewUtil.parseSize(size);
    }

    public void setBorderWidth(String size) {
        borderWidth = ViewUtil.parseSize(size);
    }

    /**
     * Each mapping setter stores the result of ViewUtil.parseMapping, not the raw string.
     */
    public void setEntityMapping(String entityMapping) {
        this.entityMapping = ViewUtil.parseMapping(entityMapping);
    }

    public void setGetMapping(String getMapping) {
        this.getMapping = ViewUtil.parseMapping(getMapping);
    }

    public void setSetMapping(String setMapping) {
        this.setMapping = ViewUtil.parseMapping(setMapping);
    }

    public void setSelectMapping(String selectMapping) {
        this.selectMapping = ViewUtil.parseMapping(selectMapping);
    }

    public void setVisibleMapping(String visibleMapping) {
        this.visibleMapping = ViewUtil.parseMapping(visibleMapping);
    }

    public void setHideMode(int hideMode) {
        this.hideMode = hideMode;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public Drawable getClickBackground() {
        return clickBackground;
    }

    public void setClickBackground(Drawable clickBackground) {
        this.clickBackground = clickBackground;
    }

    public String getEntityMapping() {
        return entityMapping;
    }

    public String getGetMapping() {
        return getMapping;
    }

    public String getSetMapping() {
        return setMapping;
    }

    public String getSelectMapping() {
        return selectMapping;
    }

    public String getVisibleMapping() {
        return visibleMapping;
    }

    public int getHideMode() {
        return hideMode;
    }

    /**
     * The visibility a bound view gets when hidden: INVISIBLE when hideMode says so, else GONE.
     */
    public int getHiddenVisibility() {
        // Only View.INVISIBLE yields INVISIBLE. The unset -1, View.VISIBLE or any other value
        // yields GONE.
        return hideMode == View.INVISIBLE ? View.INVISIBLE : View.GONE;
    }

    // falls back to the global design width when none was given in the layout
    public int getDesignScale() {
        // Writes the fallback into the field, so the first call fixes it at the default's current
        // value. Later changes to DisplayScale.defaultDesignWidth don't reach this instance.
        if (designScreenWidth == 0) {
            designScreenWidth = DisplayScale.defaultDesignWidth;
        }
        return designScreenWidth;
    }

    public int getTextSize() {
        // Math.ceil rounds up, so any positive fraction gives at least 1. Example: 0.0334 with
        // widthScale 720 is 24.048, which becomes 25.
        return (int) Math.ceil(textSize * DisplayScale.widthScale);
    }

    public int getShadowDx() {
        return (int) Math.ceil(shadowDx * DisplayScale.widthScale);
    }

    public int getShadowDy() {
        // Vertical quantities such as this offset use heightScale, while horizontal ones use
        // widthScale.
        return (int) Math.ceil(shadowDy * DisplayScale.heightScale);
    }

    public int getTextWidth() {
        return (int) Math.ceil(textWidth * DisplayScale.widthScale);
    }

    public int getTextHeight() {
        return (int) Math.ceil(textHeight * DisplayScale.heightScale);
    }

    public int getIconWidth() {
        return (int) Math.ceil(iconWidth * DisplayScale.widthScale);
    }

    public int getIconHeight() {
        return (int) Math.ceil(iconHeight * DisplayScale.heightScale);
    }

    public int getDividerWidth() {
        return (int) Math.ceil(dividerWidth * DisplayScale.widthScale);
    }

    public int getDividerHeight() {
        return (int) Math.ceil(dividerHeight * DisplayScale.heightScale);
    }

    public int getBorderWidth() {
        return (int) Math.ceil(borderWidth * DisplayScale.widthScale);
    }

    public int getIconSize() {
        return (int) Math.ceil(iconSize * DisplayScale.widthScale);
    }

    public int getIconPadding() {
        return (int) Math.ceil(iconPadding * DisplayScale.widthScale);
    }

    public int getShadowRadius() {
        return (int) Math.ceil(shadowRadius * DisplayScale.widthScale);
    }

    public int getOutlineWidth() {
        return (int) Math.ceil(outlineWidth * DisplayScale.widthScale);
    }

    public int getLetterSpacing() {
        return (int) Math.ceil(letterSpacing * DisplayScale.widthScale);
    }

    public int getLineSpacing() {
        return (int) Math.ceil(lineSpacing * DisplayScale.heightScale);
    }

    public int getMaxLines() {
        return maxLines;
    }

    /**
     * The *Value getters return the stored fraction unscaled, for callers that do their own
     * scaling.
     */
    public float getMarginBottomValue() {
        return marginBottom;
    }

    public float getMarginTopValue() {
        return marginTop;
    }

    public float getWidthValue() {
        return width;
    }

    public float getHeightValue() {
        return height;
    }

    public int getHeight() {
        return (int) Math.ceil(this.height * DisplayScale.heightScale);
    }

    public int getWidth() {
        return (int) Math.ceil(this.width * DisplayScale.widthScale);
    }

    public int getMarginHorizontal() {
        return (int) Math.ceil(this.marginHorizontal * DisplayScale.widthScale);
    }

    public int getMarginVertical() {
        return (int) Math.ceil(this.marginVertical * DisplayScale.heightScale);
    }

    public int getMarginStart() {
        return (int) Math.ceil(this.marginStart * DisplayScale.widthScale);
    }

    public float getMarginStartValue() {
        return this.marginStart;
    }

    public float getMarginEndValue() {
        return this.marginEnd;
    }

    public int getMarginEnd() {
        return (int) Math.ceil(this.marginEnd * DisplayScale.widthScale);
    }

    public int getMarginTop() {
        return (int) Math.ceil(this.marginTop * DisplayScale.heightScale);
    }

    public int getMarginBottom() {
        return (int) Math.ceil(this.marginBottom * DisplayScale.heightScale);
    }

    public int getPaddingStart() {
        return (int) Math.ceil(this.paddingStart * DisplayScale.widthScale);
    }

    public int getPaddingEnd() {
        return (int) Math.ceil(this.paddingEnd * DisplayScale.widthScale);
    }

    public int getPaddingTop() {
        return (int) Math.ceil(this.paddingTop * DisplayScale.heightScale);
    }

    public int getPaddingBottom() {
        return (int) Math.ceil(this.paddingBottom * DisplayScale.heightScale);
    }

    public int getMinWidth() {
        return (int) Math.ceil(this.minWidth * DisplayScale.widthScale);
    }

    public int getMinHeight() {
        return (int) Math.ceil(this.minHeight * DisplayScale.heightScale);
    }

    public int getMaxHeight() {
        return (int) Math.ceil(this.maxHeight * DisplayScale.heightScale);
    }

    public int getMaxWidth() {
        return (int) Math.ceil(this.maxWidth * DisplayScale.widthScale);
    }

    public float getMaxWidthValue() {
        return this.maxWidth;
    }

    /**
     * Returned unscaled, unlike the int size getters.
     */
    public float getCorner() {
        return this.corner;
    }

    public float getPaddingEndValue() {
        return this.paddingEnd;
    }

    public float getPaddingTopValue() {
        return this.paddingTop;
    }

    public float getPaddingStartValue() {
        return this.paddingStart;
    }

    public float getPaddingBottomValue() {
        return this.paddingBottom;
    }

    public int getCornerDirection() {
        return cornerDirection;
    }

    public int getCornerShape() {
        return cornerShape;
    }

    /**
     * Converts design pixels to a width fraction, then back to device pixels through
     * ViewUtil.ratioToPx.
     */
    public int getReferenceWidth() {
        return ViewUtil.ratioToPx(pxToWidthRatio(referenceWidth));
    }

    public boolean isToSquare() {
        return toSquare;
    }

    /**
     * Already in pixels from getDimension, so it is returned as is.
     */
    public float getCornerPx() {
        return cornerPx;
    }

    public void setReferenceWidth(int referenceWidth) {
        this.referenceWidth = referenceWidth;
    }

    public int getViewportWidth() {
        return viewportWidth;
    }

    public void setViewportWidth(int viewportWidth) {
        this.viewportWidth = viewportWidth;
    }


    public void setCornerPx(float px) {
        cornerPx = px;
    }

    public void setCornerDirection(int cornerDirection) {
        this.cornerDirection = cornerDirection;
    }

    public void setToSquare(boolean toSquare) {
        this.toSquare = toSquare;
    }

    public void setCornerShape(int cornerShape) {
        this.cornerShape = cornerShape;
    }

    // share of the design screen height
    public float pxToHeightRatio(int px) {
        // When designScreenHeight is 0, the default design height is used, as
        // ViewUtil.getDesignScreenHeight does. Example: 960 px over 1920 gives 0.5.
        float designHeight = designScreenHeight != 0 ? designScreenHeight : DisplayScale.defaultDesignHeight;
        return (float) px / designHeight;
    }

    // share of the design screen width
    public float pxToWidthRatio(int px) {
        // Goes through getDesignScale, so it may store the default width in designScreenWidth. The
        // division is in float, so a zero design width yields Infinity or NaN instead of throwing.
        return (float) px / getDesignScale();
    }

    /**
     * Raw pixel margin and padding accessors. They hold what obtain or a caller set, with no
     * design scaling.
     */
    public int getPaddingLeftPx() {
        return paddingLeftPx;
    }

    public void setPaddingLeftPx(int paddingLeftPx) {
        this.paddingLeftPx = paddingLeftPx;
    }

    public int getPaddingRightPx() {
        return paddingRightPx;
    }

    public void setPaddingRightPx(int paddingRightPx) {
        this.paddingRightPx = paddingRightPx;
    }

    public int getPaddingTopPx() {
        return paddingTopPx;
    }

    public void setPaddingTopPx(int paddingTopPx) {
        this.paddingTopPx = paddingTopPx;
    }

    public int getPaddingBottomPx() {
        return paddingBottomPx;
    }

    public void setPaddingBottomPx(int paddingBottomPx) {
        this.paddingBottomPx = paddingBottomPx;
    }

    public int getMarginLeftPx() {
        return marginLeftPx;
    }

    public void setMarginLeftPx(int marginLeftPx) {
        this.marginLeftPx = marginLeftPx;
    }

    public int getMarginRightPx() {
        return marginRightPx;
    }

    public void setMarginRightPx(int marginRightPx) {
        this.marginRightPx = marginRightPx;
    }

    public int getMarginTopPx() {
        return marginTopPx;
    }

    public void setMarginTopPx(int marginTopPx) {
        this.marginTopPx = marginTopPx;
    }

    public int getMarginBottomPx() {
        return marginBottomPx;
    }

    public void setMarginBottomPx(int marginBottomPx) {
        this.marginBottomPx = marginBottomPx;
    }

    public int getAlignMode() {
        return alignMode;
    }


    public void setAlignMode(int alignMode) {
        this.alignMode = alignMode;
    }

    public int getGravityMode() {
        return gravityMode;
    }

    public void setGravityMode(int gravityMode) {
        this.gravityMode = gravityMode;
    }

    /**
     * The raw cmaxWidthPx number, not scaled or converted.
     */
    public int getMaxWidthPx() {
        return maxWidthPx;
    }

    public void setMaxWidthPx(int maxWidthPx) {
        this.maxWidthPx = maxWidthPx;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getSolidColor() {
        return solidColor;
    }

    public void setSolidColor(int solidColor) {
        this.solidColor = solidColor;
    }

    public int getStrokeWidth() {
        return this.strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
