/*
 * Reads the type argument from the generic superclass, so it works only through a subclass: new
 * TypeCapture<Foo>(){} captures Foo.
 */
package obj;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeCapture<T> {
    Class capturedClass;

    public TypeCapture() {
        final Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            // A parameterized argument such as List<Foo> is not a Class, so capturedClass stays
            // null.
            if (argument instanceof Class) {
                this.capturedClass = (Class) argument;
            }
        }
    }

    public Class getCapturedClass() {
        return this.capturedClass;
    }
}
