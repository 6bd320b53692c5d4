/*
 * Single-method hook through which implementers adjust a URLConnection handed to them.
 */
package app.host;

import java.net.URLConnection;

/**
 * 网络链接配置
 */

public interface ConnectionConfigurator {
    public void configure(URLConnection connection);
}
