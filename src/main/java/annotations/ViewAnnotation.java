/*
 * Groups runtime-retained annotations for binding views, handling clicks, closing the soft
 * keyboard and validating input, with string constants equal to their element names. Because every
 * annotation uses RUNTIME retention, reflection can read them while the app runs. FindAnnotation
 * and ValidAnnotation target fields, while ClickAnnotation and CloseSoftInputAnnotation target
 * methods and each take an array of view ids.
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class ViewAnnotation {
    /**
     * Each constant's text equals an element name of FindAnnotation (id, click) or
     * ValidAnnotation, so renaming an element without its constant breaks the match.
     */
    public static final String ID = "id";
    public static final String CLICK = "click";
    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String EMPTY = "empty";
    public static final String REGULAR = "regular";
    public static final String MIN = "min";
    public static final String MINLENGTH = "minLength";
    public static final String MINVIEWID = "minViewId";
    public static final String MAX = "max";
    public static final String MAXLENGTH = "maxLength";
    public static final String MAXVIEWID = "maxViewId";
    public static final String EQUALVIEWID = "equalViewId";
    public static final String FORMAT = "format";
    public static final String HINTID = "hintId";
    @Retention(RetentionPolicy.RUNTIME)
    @Target(value = {ElementType.FIELD})
    public @interface FindAnnotation {
        int id() default -1;
        boolean click() default false;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(value = {ElementType.METHOD})
    public @interface ClickAnnotation {
        int[] id();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(value = {ElementType.METHOD})
    public @interface CloseSoftInputAnnotation {
        int[] id();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(value = {ElementType.FIELD})
    public @interface ValidAnnotation {
        // The numeric value round-trips through keyOf: Value carries 2 and keyOf(2) gives Value,
        // and Date carries 3 and keyOf(3) gives Date.
        enum Type{
            String(1),
            Value(2),
            Date(3);
            public int value;
            Type(int value) {
                this.value = value;
            }
            /**
             * Any number other than 2 or 3, such as 0 or 7, falls to the default branch and yields
             * String, the same result as 1.
             */
            public static Type keyOf(int value){
                switch (value){
                    case 2:
                        return Value;
                    case 3:
                        return Date;
                    case 1:
                    default:
                        return String;
                }
            }
        }
        Type type() default Type.String;//数据类型
        int name() default 0;//名称
        boolean empty() default true;//非空
        String[] regular() default "";//正则表达式
        String min() default "";//最小值
        long minLength() default -1;//最小长度
        int minViewId() default -1;//最小视图Id
        String max() default "";//最大值
        long maxLength() default  -1;//最大长度
        int maxViewId() default  -1;//最大视图Id
        int equalViewId() default -1;//相等视图ID
        String format() default "";//时间格式
        int hintId() default -1;//提示ID
    }
}
