/*
 * Builds the operations-server request addresses and fetches a JSON reply over HTTP GET with
 * Apache's DefaultHttpClient. getJson blocks until the request ends, so QueryVersion calls it from
 * doInBackground.
 */
package ce.zshop.activity;

import ce.framework.core.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 运维服务器的接口地址
 */
public final class ServerConfig {
    private static final String OSS = "http://ops.example/commonOSSMaint/mobileClient.do?method=";
    /** 安装统计，后接&siteId= */
    public static final String INSTALL_STATISTICS = OSS + "installStatistics";
    /** 站点信息（域名、热线、最新版本），后接站点id */
    public static final String SITE_INFO = OSS + "siteInfo&siteId=";

    /**
     * GET请求，返回的JSON；失败时为null
     */
    static JSONObject getJson(String url) {
        try {
            HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
            // Any status other than 200, an unparsable body or a network error gives null, and
            // errors are logged with the url first.
            if (response.getStatusLine().getStatusCode() == 200) {
                return new JSONObject(EntityUtils.toString(response.getEntity()));
            }
        } catch (Exception e) {
            Logger.e("ServerConfig", url + " : " + e);
        }
        return null;
    }
}
