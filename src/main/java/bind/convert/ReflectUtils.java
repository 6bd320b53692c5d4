/*
 * Sets a field declared on the given class on an object through reflection; failures are printed
 * rather than thrown.
 */
package bind.convert;

import java.lang.reflect.Field;

/**
 * 支持基于Java反射的一些简单操作.
 */
public class ReflectUtils {

    public static void setField(Class clazz, Object obj, String name, Object value) {
        try {
            Field setName = clazz.getDeclaredField(name);
            setName.setAccessible(true);
            setName.set(obj, value);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }
}
