/*
 * Mapping-value holder that also stores and exposes a single ValidRule.
 */
package app.host;

import data.ValidRule;

/**
 * 验证对象
 */

public interface ValidatorHolder extends MappingValueHolder{

    public ValidRule getValid();
    public void setValid(ValidRule valid);
}
