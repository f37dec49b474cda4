package ce.zshop.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import ce.zshop.R;

public class BaseActivity extends Activity {

    /**
     * 查询本站点的最新版本
     */
    protected void onQuerySite() {
        new BaseActivity$QueryVersion(this).execute(ServerConfig.SITE_INFO.concat(getString(R.string.site_id)));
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
}
