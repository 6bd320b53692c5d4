// Stand-in for LitePal's model base class (org.litepal.crud, not served): saveOrUpdate into org.litepal.Store.
package org.litepal.crud;

import org.litepal.Store;

public class LitePalSupport {
    /** The row id once this model is saved or was read from the store; not a column of its own. */
    private long baseObjId;

    public boolean saveOrUpdate(String... conditions) {
        return Store.saveOrUpdate(this, baseObjId, conditions);
    }

    public void assignBaseObjId(long id) {
        baseObjId = id;
    }
}
