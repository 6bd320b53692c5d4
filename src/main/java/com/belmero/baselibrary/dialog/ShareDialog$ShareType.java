/*
 * Lists the share targets as constants, with no fields or behavior.
 */
package com.belmero.baselibrary.dialog;

public enum ShareDialog$ShareType {
    Moments ,
    Sina,
    QQ,
    Facebook ,
    WeCaht ,
}
