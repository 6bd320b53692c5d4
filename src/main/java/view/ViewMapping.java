package view;

import app.host.ViewMapper;

/**
 * The view mapping of one entity.
 */
public class ViewMapping implements ViewMapper {
    private final Object entity;

    public ViewMapping(Object entity) {
        this.entity = entity;
    }

    @Override
    public Object getEntity() {
        return entity;
    }
}
