package annotations;

import java.util.HashMap;

/**
 * The values of an annotation by member name (the keys of ViewAnnotation, e.g. "id", "type").
 */
public class Annotation extends HashMap<String, Object> {
}
