package obj;

import java.util.ArrayList;

/**
 * The list type the JSON mappers return.
 */
public class CArrayList<T> extends ArrayList<T> {
}
