/*
 * Collects ValidRule instances one at a time and exposes them as a list.
 */
package app.host;

import data.ValidRule;

import java.util.List;

/**
 * 验证规则集合
 */
public interface ValidatorListHolder {
    public void addValid(ValidRule validRule);

    public List<ValidRule> getValidArr();
}
