package obj;

import java.util.ArrayList;

/**
 * The list type that ReflectJsonMapper returns.
 */
public class CArrayList<T> extends ArrayList<T> {
}
