package ce.zshop.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * 检查新版本，有新版本时提示下载
 */
class BaseActivity$QueryVersion extends AsyncTask<String, Void, JSONObject> {
    private final BaseActivity activity;

    BaseActivity$QueryVersion(BaseActivity activity) {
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
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(site.optString("url"))));
                    }
                }).setNegativeButton("取消", null).show();
    }
}
