package com.valnefen.depression.config;

import com.valnefen.depression.R;

import obj.CApplication;

/**
 * Addresses of the app's server. YApp reads commonUrl (after CApplication has set appContext): the
 * system property server.url when set, else the string resource server_url.
 */
public class AppUrls {
    public static String commonUrl = System.getProperty("server.url") != null
            ? System.getProperty("server.url")
            : CApplication.appContext.getString(R.string.server_url);
}
