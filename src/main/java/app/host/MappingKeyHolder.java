/*
 * Extends the mapping-value holder with a setter for a mapping key string.
 */
package app.host;

/**
 * map key对象
 */

public interface MappingKeyHolder extends MappingValueHolder {
    public void setMappingKey(String mappingKey);
}
