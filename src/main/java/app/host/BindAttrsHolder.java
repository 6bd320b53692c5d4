/*
 * Contract for objects that store a BindAttrs value and let callers replace it.
 */
package app.host;

import bind.obj.BindAttrs;

/**
 * 绑定属性管理
 */

public interface BindAttrsHolder {
    public BindAttrs getBindAttrs();
    public void setBindAttrs(BindAttrs bindAttrs);
}
