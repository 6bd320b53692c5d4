package bind.convert;

/**
 * Base of the file helpers (utils.FileUtil).
 */
public class BaseFileUtils {
}
