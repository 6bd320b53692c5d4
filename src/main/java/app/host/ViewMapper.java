package app.host;

import java.io.Serializable;

/**
 * The view mapping an entity carries (CEntity, CBaseEntity).
 */
public interface ViewMapper extends Serializable {
    Object getEntity();
}
