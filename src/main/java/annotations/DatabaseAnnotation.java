package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class DatabaseAnnotation {
    /**
     * The column type of an entity field; a "%s" in type stands for maxLength, e.g.
     * " VARCHAR(%s) " with maxLength 50.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(value = {ElementType.FIELD})
    public @interface IDatabaseAnnotation {
        String type();
        int maxLength() default -1;
    }
}
