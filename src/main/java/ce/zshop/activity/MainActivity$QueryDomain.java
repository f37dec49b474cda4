package ce.zshop.activity;

import android.os.AsyncTask;

import ce.framework.core.util.SPhelper;

import org.json.JSONObject;

/**
 * 查询站点的域名和客服热线
 */
class MainActivity$QueryDomain extends AsyncTask<String, Void, JSONObject> {
    private final MainActivity activity;
    private final boolean isNeedCheckDomain;

    MainActivity$QueryDomain(MainActivity activity, boolean isNeedCheckDomain) {
        this.activity = activity;
        this.isNeedCheckDomain = isNeedCheckDomain;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        return ServerConfig.getJson(params[0]);
    }

    @Override
    protected void onPostExecute(JSONObject site) {
        if (site == null) {
            return;
        }
        String domain = "http://".concat(site.optString("domain"));
        SPhelper.putString(activity, "domain", domain);
        SPhelper.putString(activity, "hotline", site.optString("hotline"));
        if (isNeedCheckDomain && !domain.equals(activity.domain)) {
            activity.domain = domain;
            activity.loadMainPage();
        }
    }
}
