package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Column declarations on entity fields.
 */
public class DatabaseAnnotation {
    /**
     * The SQL type of the column, e.g. " TEXT ", and its longest length (-1: not limited).
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface IDatabaseAnnotation {
        String type();

        int maxLength() default -1;
    }
}
