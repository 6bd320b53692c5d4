/*
 * Holds one validation rule for a view that exposes a mapping value, and builds and checks such
 * rules. Rules come from three sources: walking a view tree for children that carry their own
 * rule, reading public annotated fields by reflection, or reading XML styled attributes. Built
 * rules are added to a ValidatorListHolder or returned. validate runs its checks in a fixed order:
 * emptiness, length, regular expressions, equality with another view, then numeric or date bounds.
 * It stops at the first failure by throwing ParamException with the rule's hint or a formatted
 * resource message, and it caches the min, max and equal views found under the root view.
 */
package data;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import annotations.ViewAnnotation;

import app.host.MappingValueHolder;
import app.host.ValidatorHolder;
import app.host.ValidatorListHolder;

import bind.convert.Convert;
import bind.convert.DateUtils;

import com.belmero.clibrary.R;

import exception.ParamException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Date;

import obj.CApplication;

import utils.IdCardUtils;
import utils.Logger;
import utils.NumberFormatUtil;

public class ValidRule {

    public int minViewId;   //最小值从控件
    public int maxViewId;    //最大值从控件
    public int equalViewId;   //等于目标控件值
    /**
     * Id of the target view, copied from it by both factory methods.
     */
    public int viewId;


    /**
     * Literal bounds, used only when no min or max view is found. For Value they are parsed as
     * doubles, and for Date they are parsed with format, where the literal "now" means the current
     * time.
     */
    public String min;
    public String max;
    public String format;     //日期格式
    /**
     * Any one pattern matching is enough. A non-null array whose first entry is the empty string
     * turns the pattern check off.
     */
    public String[] regular;       //用于验证的正则表达式
    public MappingValueHolder target;   //当前需要校验值的控件

    public ViewAnnotation.ValidAnnotation.Type type = ViewAnnotation.ValidAnnotation.Type.String;
    public boolean empty = true;        //是否允许为空
    public boolean enable = false;      //是否启用验证
    public String name = "";
    public String hint = "";
    /**
     * A value of 0 or below turns a length bound off; equal positive minLength and maxLength
     * demand an exact length.
     */
    public long minLength = -1;
    public long maxLength = -1;


    /**
     * Filled on the first lookup that finds a view, then reused, so later calls ignore the root
     * passed in; a lookup that finds nothing stays null and is retried.
     */
    private MappingValueHolder cachedMinView;
    private MappingValueHolder cachedMaxView;
    private MappingValueHolder cachedEqualView;

    public ValidRule(MappingValueHolder target) {
        this.target = target;
    }

    /**
     * Leaves target null, so target must be set before validate runs on an enabled rule.
     */
    public ValidRule() {
    }

    /**
     * Recurses depth-first in child order, and any ViewGroup is only descended into, never checked
     * itself. A leaf counts only if its class implements both MappingValueHolder and
     * ValidatorHolder, and its rule is added only when enabled.
     */
    public static void addValidsFromChildren(ViewGroup container, ValidatorListHolder list) {
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = container.getChildAt(i);
            Class cls = child.getClass();
            if (ViewGroup.class.isAssignableFrom(cls)) {
                addValidsFromChildren((ViewGroup) child, list);
            } else if (MappingValueHolder.class.isAssignableFrom(cls) && ValidatorHolder.class.isAssignableFrom(cls)) {
                ValidatorHolder holder = (ValidatorHolder) child;
                if (holder.getValid().enable) {
                    list.addValid(holder.getValid());
                }
            }
        }
    }

    /**
     * Reads only public fields, inherited ones included, since getFields is used. Each field with
     * ValidAnnotation whose value implements ValidatorHolder gets a fresh rule read from the
     * annotation's attributes by reflection. An exception on one field is logged and only that
     * field is skipped.
     */
    public static void addAnnotatedValids(Object ins, ValidatorListHolder list) {
        Field[] fields = ins.getClass().getFields();

        Class arg[] = new Class[0];
        Object args[] = new Object[0];
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                Object value = field.get(ins);
                if (!field.isAnnotationPresent(ViewAnnotation.ValidAnnotation.class)
                        || !(ValidatorHolder.class.isAssignableFrom(value.getClass()))) {
                    continue;
                }
                Annotation annotation = field.getAnnotation(ViewAnnotation.ValidAnnotation.class);
                Class annCls = annotation.getClass();
                ValidRule rule = new ValidRule((MappingValueHolder) value);

                // The value is also cast to View and MappingValueHolder, so an annotated value
                // must be all three.
                rule.viewId = ((View) value).getId();

                //1.基础
                rule.type = (ViewAnnotation.ValidAnnotation.Type) annCls.getDeclaredMethod("type", arg).invoke(annotation, args);
                rule.empty = (Boolean) annCls.getDeclaredMethod("empty", arg).invoke(annotation, args);

                int name = (Integer) annCls.getDeclaredMethod("name", arg).invoke(annotation, args);
                // A resource id of -1 or below keeps the empty default name; hintId is handled the
                // same way below.
                if (name > -1) {
                    rule.name = CApplication.appContext.getString(name);
                }

                //2.最大,最小
                rule.minViewId = (Integer) annCls.getDeclaredMethod("minViewId", arg).invoke(annotation, args);
                rule.maxViewId = (Integer) annCls.getDeclaredMethod("maxViewId", arg).invoke(annotation, args);
                rule.equalViewId = (Integer) annCls.getDeclaredMethod("equalViewId", arg).invoke(annotation, args);

                rule.min = (String) annCls.getDeclaredMethod("min", arg).invoke(annotation, args);
                rule.max = (String) annCls.getDeclaredMethod("max", arg).invoke(annotation, args);
                rule.format = (String) annCls.getDeclaredMethod("format", arg).invoke(annotation, args);

                int hint = (Integer) annCls.getDeclaredMethod("hintId", arg).invoke(annotation, args);
                if (hint > -1) {
                    rule.hint = CApplication.appContext.getString(hint);
                }

                rule.minLength = (Long) annCls.getDeclaredMethod("minLength", arg).invoke(annotation, args);
                rule.maxLength = (Long) annCls.getDeclaredMethod("maxLength", arg).invoke(annotation, args);
                rule.regular = (String[]) annCls.getDeclaredMethod("regular", arg).invoke(annotation, args);
                // Rules built from annotations are always enabled, unlike the XML path, where
                // valid_enable defaults to false.
                rule.enable = true;

                list.addValid(rule);
            } catch (Exception e) {
                Logger.printException(ValidRule.class, e);
            }

        }
    }

    /**
     * Returns null in the layout editor preview, otherwise view must be a MappingValueHolder.
     * Defaults are disabled, empty allowed, type String, and view ids and lengths of -1. Only one
     * regular expression resource can be given here, wrapped in a one-element array.
     */
    public static ValidRule fromAttributes(Context context, AttributeSet attrs, View view) {
        if (view.isInEditMode()) {
            return null;
        }
        ValidRule valid = new ValidRule((MappingValueHolder) view);
        valid.viewId = view.getId();

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ValidAttrs);

        valid.enable = array.getBoolean(R.styleable.ValidAttrs_valid_enable, false);
        valid.empty = array.getBoolean(R.styleable.ValidAttrs_valid_empty, true);
        // The stored integer is mapped back to a Type, defaulting to the value of Type.String.
        valid.type = ViewAnnotation.ValidAnnotation.Type.keyOf(array.getInt(R.styleable.ValidAttrs_valid_type, ViewAnnotation.ValidAnnotation.Type.String.value));

        int name = array.getResourceId(R.styleable.ValidAttrs_valid_name, -1);
        if (name > -1)
            valid.name = context.getString(name);

        valid.minViewId = array.getResourceId(R.styleable.ValidAttrs_valid_minViewId, -1);
        valid.maxViewId = array.getResourceId(R.styleable.ValidAttrs_valid_maxViewId, -1);
        valid.equalViewId = array.getResourceId(R.styleable.ValidAttrs_valid_equalViewId, -1);

        valid.min = array.getString(R.styleable.ValidAttrs_valid_min);
        valid.max = array.getString(R.styleable.ValidAttrs_valid_max);
        valid.format = array.getString(R.styleable.ValidAttrs_valid_format);

        int hint = array.getResourceId(R.styleable.ValidAttrs_valid_hint, -1);
        if (hint > -1) {
            valid.hint = context.getString(hint);
        }
        valid.minLength = array.getInteger(R.styleable.ValidAttrs_valid_minLength, -1);
        valid.maxLength = array.getInteger(R.styleable.ValidAttrs_valid_maxLength, -1);
        int regular = array.getResourceId(R.styleable.ValidAttrs_valid_regular, -1);
        if (regular > -1) {
            valid.regular = new String[]{context.getString(regular)};
        }
        // The TypedArray is recycled only after every attribute has been read from it.
        array.recycle();
        return valid;
    }

    /**
     * Returns at once for a disabled rule. rule.name fills the generated messages, but a non-empty
     * hint replaces every one of them. root is where the equal, min and max views are searched.
     */
    public static void validate(View root, ValidRule rule) {
        if (!rule.enable) {
            return;
        }

        String value = rule.name;
        String testStr = rule.target.getMappingValue();

        /**
         * 1.judge empty
         */
        if (!rule.empty && TextUtils.isEmpty(testStr)) {
            throw new ParamException(TextUtils.isEmpty(rule.hint) ?
                    CApplication.appContext.getString(R.string.str_valid_empty, value) : rule.hint);
        }


        /**
         * 2.judge length
         */
        if (rule.minLength == rule.maxLength) {
            // Reached when both lengths are equal. For example, both 11 demands exactly 11
            // characters, while both -1 skips the check.
            if (rule.minLength > 0 && (rule.minLength != testStr.length())) {
                throw new ParamException(TextUtils.isEmpty(rule.hint) ?
                        CApplication.appContext.getString(R.string.str_valid_length_must, value, "" + rule.minLength) : rule.hint);
            }
        } else {
            // Otherwise each bound is checked on its own, and the message names both bounds when
            // both are positive. For example, min 6 and max 16 with a 4-character value gives the
            // between message.
            if (rule.minLength > 0 && rule.minLength > testStr.length()) {
                if (rule.maxLength > 0) {
                    throw new ParamException(TextUtils.isEmpty(rule.hint) ?
                            CApplication.appContext.getString(R.string.str_valid_length_between, value, "" + rule.minLength, "" + rule.maxLength) : rule.hint);
                } else {
                    throw new ParamException(TextUtils.isEmpty(rule.hint) ?
                            CApplication.appContext.getString(R.string.str_valid_length_min, value, "" + rule.minLength) : rule.hint);
                }
            }
            if (rule.maxLength > 0 && rule.maxLength < testStr.length()) {
                if (rule.minLength > 0) {
                    throw new ParamException(TextUtils.isEmpty(rule.hint) ?
                            CApplication.appContext.getString(R.string.str_valid_length_between, value, "" + rule.minLength, "" + rule.maxLength) : rule.hint);
                } else {
                    throw new ParamException(TextUtils.isEmpty(rule.hint) ?
                            CApplication.appContext.getString(R.string.str_valid_length_max, value, "" + rule.maxLength) : rule.hint);
                }
            }
        }


        /**
         * 3.judge regular
         */
        if (rule.regular != null && !rule.regular[0].equals("")) {
            // Once one pattern is satisfied, the remaining patterns are no longer evaluated.
            boolean satisfied = false;
            for (String regular : rule.regular) {
                switch (regular) {
                    // ID card number pattern, checked by IdCardUtils instead of a plain match
                    case "(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{2}$)":
                        if (!satisfied && IdCardUtils.isValidIdCard(testStr)) {
                            satisfied = true;
                        }
                        break;
                    default:
                        // String.matches needs the whole value to match, not just a part of it.
                        if (!satisfied && testStr.matches(regular)) {
                            satisfied = true;
                        }
                        break;
                }

            }
            if (!satisfied) {
                throw new ParamException(TextUtils.isEmpty(rule.hint) ?
                        CApplication.appContext.getString(R.string.str_valid_regular, value) : rule.hint);
            }
        }

        /**
         * 4.judge equal
         */
        MappingValueHolder equalHolder = rule.findEqualView(root);
        // The strings must be exactly equal. When no view is found for equalViewId, this check is
        // skipped.
        if (equalHolder != null && !equalHolder.getMappingValue().equals(testStr)) {
            // The other view's rule name goes into the message only if that view carries a rule;
            // otherwise it is empty.
            String equal =ValidatorHolder.class.isAssignableFrom(equalHolder.getClass()) ?((ValidatorHolder)equalHolder).getValid().name:"";

            throw new ParamException(TextUtils.isEmpty(rule.hint) ?
                    CApplication.appContext.getString(R.string.str_valid_equal, rule.name, equal) : rule.hint);
        }


        /**
         * 5.judge extreme
         */
        MappingValueHolder minHolder = rule.findMinView(root);
        MappingValueHolder maxHolder = rule.findMaxView(root);
        // Only Value and Date have bound checks; any other type ends validation here.
        switch (rule.type) {
            case Value:
                // Each bound is the min or max view's current value when that view is found, else
                // the literal min or max. A missing or unparsable bound becomes Double.MAX_VALUE
                // for min and -Double.MIN_VALUE for max, and the checks below read these as
                // absent.
                double minValue = Convert.toDoubleOr(minHolder != null ? minHolder.getMappingValue() : rule.min, Double.MAX_VALUE);
                double maxValue = Convert.toDoubleOr(maxHolder != null ? maxHolder.getMappingValue() : rule.max, -Double.MIN_VALUE);
                // Equal bounds demand that exact number: min "5" and max "5" reject 5.5. An
                // unparsable value is compared as -Double.MIN_VALUE.
                if (minValue == maxValue) {
                    if (Convert.toDoubleOr(testStr, Double.valueOf(-Double.MIN_VALUE)).doubleValue() != minValue)
                        throw new ParamException(TextUtils.isEmpty(rule.hint) ?
                                CApplication.appContext.getString(R.string.str_valid_must, value, NumberFormatUtil.formatDecimal(minValue)) : rule.hint);
                } else {
                    // An unparsable value falls back to -Double.MIN_VALUE, so it fails any lower
                    // bound of 0 or more. For example, min "10" with no max and value "7" gives
                    // the min-only message.
                    if (minValue < Double.MAX_VALUE && (Convert.toDoubleOr(testStr, -Double.MIN_VALUE) < minValue)) {

                        if (maxValue == -Double.MIN_VALUE) {
                            throw new ParamException(TextUtils.isEmpty(rule.hint) ?
                                    CApplication.appContext.getString(R.string.str_valid_min, value, NumberFormatUtil.formatDecimal(minValue)) : rule.hint);
                        } else {
                            throw new ParamException(TextUtils.isEmpty(rule.hint) ?
                                    CApplication.appContext.getString(R.string.str_valid_between, value, NumberFormatUtil.formatDecimal(minValue), NumberFormatUtil.formatDecimal(maxValue)) : rule.hint);
                        }
                    }
                    // The upper check runs only when maxValue is not the -Double.MIN_VALUE marker. A
                    // max of 0 or below counts.
                    if (maxValue != -Double.MIN_VALUE && (Convert.toDoubleOr(testStr, Double.MAX_VALUE) > maxValue)) {
                        // An unparsable value is compared as Double.MAX_VALUE, so it exceeds any
                        // set upper bound. The max-only message is chosen when min holds the
                        // Double.MAX_VALUE marker.
                        if (minValue == Double.MAX_VALUE) {
                            throw new ParamException(TextUtils.isEmpty(rule.hint) ?
                                    CApplication.appContext.getString(R.string.str_valid_max, value, NumberFormatUtil.formatDecimal(maxValue)) : rule.hint);
                        } else {
                            throw new ParamException(TextUtils.isEmpty(rule.hint) ?
                                    CApplication.appContext.getString(R.string.str_valid_between, value, NumberFormatUtil.formatDecimal(minValue), NumberFormatUtil.formatDecimal(maxValue)) : rule.hint);
                        }
                    }
                }


                break;
            case Date:
                String format = rule.format;
                // Bound views are parsed with parseNormalized, while literal bounds and the tested
                // value use parseWithPattern. A null bound date means there is no bound on that
                // side.
                Date minDate = minHolder != null ? DateUtils.parseNormalized(format, minHolder.getMappingValue()) :
                        (rule.min != null && rule.min.equals("now") ? DateUtils.now() : DateUtils.parseWithPattern(format, rule.min));
                Date maxDate = maxHolder != null ? DateUtils.parseNormalized(format, maxHolder.getMappingValue()) :
                        (rule.max != null && rule.max.equals("now") ? DateUtils.now() : DateUtils.parseWithPattern(format, rule.max));
                Date testDate = DateUtils.parseWithPattern(format, testStr);

                // An unparsable value fails even when no bounds are set, and it must be caught
                // here before the before and after calls below.
                if (testDate == null) {
                    throw new ParamException(TextUtils.isEmpty(rule.hint) ?
                            CApplication.appContext.getString(R.string.str_valid_date, value) : rule.hint);
                }
                // before and after are strict, so a date equal to a bound passes.
                if (minDate != null && testDate.before(minDate)) {
                    if (maxDate == null) {
                        throw new ParamException(TextUtils.isEmpty(rule.hint) ?
                                CApplication.appContext.getString(R.string.str_valid_min, value, DateUtils.formatSafe(format, minDate)) : rule.hint);
                    } else {
                        throw new ParamException(TextUtils.isEmpty(rule.hint) ?
                                CApplication.appContext.getString(R.string.str_valid_between, value, DateUtils.formatSafe(format, minDate), DateUtils.formatSafe(format, maxDate)) : rule.hint);
                    }
                }
                if (maxDate != null && testDate.after(maxDate)) {
                    if (minDate == null) {
                        throw new ParamException(TextUtils.isEmpty(rule.hint) ?
                                CApplication.appContext.getString(R.string.str_valid_max, value, DateUtils.formatSafe(format, maxDate)) : rule.hint);

                    } else {
                        throw new ParamException(TextUtils.isEmpty(rule.hint) ?
                                CApplication.appContext.getString(R.string.str_valid_between, value, DateUtils.formatSafe(format, minDate), DateUtils.formatSafe(format, maxDate)) : rule.hint);
                    }
                }


                break;

        }

    }


    /**
     * Each finder casts the found view to MappingValueHolder, so its id must point at such a view.
     * The first view found is cached and returned on later calls, even with a different root.
     */
    public MappingValueHolder findEqualView(View root) {
        return (this.cachedEqualView != null) ? this.cachedEqualView :
                (this.cachedEqualView = (MappingValueHolder) root.findViewById(this.equalViewId));
    }

    /**
     * Maybe not find...
     */
    public MappingValueHolder findMaxView(View root) {
        return (this.cachedMaxView != null) ? this.cachedMaxView : (this.cachedMaxView = (MappingValueHolder) root.findViewById(this.maxViewId));
    }

    public MappingValueHolder findMinView(View root) {
        return (this.cachedMinView != null) ? this.cachedMinView : (this.cachedMinView = (MappingValueHolder) root.findViewById
                (this.minViewId));
    }
}
