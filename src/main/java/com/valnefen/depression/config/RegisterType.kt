/*
 * Tells the Register flow apart from the Forget flow.
 */
package com.valnefen.depression.config

enum class RegisterType {
    Register, Forget
}
