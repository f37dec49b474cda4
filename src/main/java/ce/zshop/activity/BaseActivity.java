/*
 * Base activity that offers an exit prompt and a background check for a newer version of the app
 * for this site. onQuerySite appends the site_id string resource to the SITE_INFO address and runs
 * QueryVersion. Its doInBackground fetches the JSON off the UI thread through
 * ServerConfig.getJson. onPostExecute then runs on the UI thread, compares the reply's versionCode
 * with the installed package's, and offers to open the reply's url when the server's number is
 * higher.
 */
package ce.zshop.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import ce.zshop.R;

import org.json.JSONObject;

public class BaseActivity extends Activity {

    /**
     * 查询本站点的最新版本
     */
    protected void onQuerySite() {
        new QueryVersion(this).execute(ServerConfig.SITE_INFO.concat(getString(R.string.site_id)));
    }

    /**
     * 退出应用
     *
     * @param isExit true直接退出，false先询问
     */
    public void onExit(boolean isExit) {
        if (isExit) {
            finish();
            return;
        }
        new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要退出吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * 检查新版本，有新版本时提示下载
     */
    static class QueryVersion extends AsyncTask<String, Void, JSONObject> {
        private final BaseActivity activity;

        QueryVersion(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            return ServerConfig.getJson(params[0]);
        }

        @Override
        protected void onPostExecute(final JSONObject site) {
            try {
                int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                // A null reply, meaning the request failed, or a missing versionCode, which optInt
                // reads as 0, shows nothing; for example, installed 1 and server 2 shows the
                // dialog, while server 1 does not.
                if (site == null || site.optInt("versionCode") <= versionCode) {
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                return;
            }
            new AlertDialog.Builder(activity).setTitle("发现新版本").setMessage("是否下载新版本？")
                    .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the reply's url with ACTION_VIEW, so the download is left to
                            // whichever app handles that link.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(site.optString("url"))));
                        }
                    }).setNegativeButton("取消", null).show();
        }
    }
}
