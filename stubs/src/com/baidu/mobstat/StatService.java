// Stand-in for Baidu mobile statistics (not served; an analytics cloud): records nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void autoTrace(Context context) {
    }
}
