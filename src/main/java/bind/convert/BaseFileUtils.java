package bind.convert;

/**
 * Base of utils.FileUtil.
 */
public class BaseFileUtils {
}
