package annotations;

import java.util.HashMap;

/**
 * The members of an annotation by name, as DBAnnotation copies them.
 */
public class Annotation extends HashMap<String, Object> {
}
