/*
 * Declares an application type that takes all its behaviour from CApplication and adds no members.
 */
package com.belmero.baselibrary.base;

import obj.CApplication;

public class BaseApplication extends CApplication {
}
