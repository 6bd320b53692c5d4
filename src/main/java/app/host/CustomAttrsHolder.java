/*
 * Gives read and write access to a LayoutAttrs value held by implementers.
 */
package app.host;

import obj.LayoutAttrs;

/**
 * 自定义属性
 */

public interface CustomAttrsHolder {
    public LayoutAttrs getCustomAttrs();

    void setCustomAttrs(LayoutAttrs customAttrs);
}
