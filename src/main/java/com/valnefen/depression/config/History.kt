/*
 * The five kinds of history entries the app distinguishes.
 */
package com.valnefen.depression.config

enum class History {
    Nick, Recommend, Anonymity, Diary, Activity
}
