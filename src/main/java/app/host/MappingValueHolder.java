/*
 * Gives read and write access to a single string mapping value.
 */
package app.host;

/**
 * 绑定对象
 */

public interface MappingValueHolder {
    public String getMappingValue();
    public void setMappingValue(String mappingValue);
}
