/*
 * Selects which credential a login uses.
 */
package com.valnefen.depression.config

enum class LoginType {
    // 登陆类型：密码，验证码，员工id
    Pwd, Code, Employee
}
