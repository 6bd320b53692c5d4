/*
 * Modes a data screen can run in: New, Edit, View, OutNew and Select.
 */
package com.valnefen.depression.config

enum class DataMode {
    New, Edit, View, OutNew, Select
}
