/*
 * Shapes an entity can take, with None when there is no type.
 */
package com.valnefen.depression.config

enum class EntityType {
    Object,
    List,
    Map,
    JSONObject,
    JSONArray,
    None
}
