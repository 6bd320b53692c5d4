package app.host;

/**
 * 实体与视图的映射
 */
public interface ViewMapper {
    /**
     * The entity whose fields are mapped onto views.
     */
    Object getEntity();
}
