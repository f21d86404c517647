/*
 * Holds app settings taken from string resources; SERVICE_URL is built once at class load from
 * base_url plus service_path, so AppContext must be set before first use.
 */
package core.common.base.config;

import com.example.mywhaleai.R;

import app.core.common.util.AppContext;

/**
 * 应用配置
 */
public class AppConfig {
    public static boolean isDebug = false;
    /**
     * 服务协议页
     */
    public static String SERVICE_URL = baseUrl() + AppContext.get().getString(R.string.service_path);

    /**
     * 服务器地址，取自字符串资源 base_url
     */
    public static String baseUrl() {
        return AppContext.get().getString(R.string.base_url);
    }
}
