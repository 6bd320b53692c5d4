package view;

import app.host.ViewMapper;

/**
 * The view mapping an entity keeps for itself (CEntity, CBaseEntity).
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
