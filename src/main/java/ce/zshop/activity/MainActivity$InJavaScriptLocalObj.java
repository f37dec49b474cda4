package ce.zshop.activity;

import android.view.View;
import android.webkit.JavascriptInterface;

/**
 * 页面调用的local_obj
 */
class MainActivity$InJavaScriptLocalObj {
    private final MainActivity activity;

    MainActivity$InJavaScriptLocalObj(MainActivity activity) {
        this.activity = activity;
    }

    /** 页面的源码，取其中的图片作为分享图片 */
    @JavascriptInterface
    public void showSource(String html) {
        activity.getImgSrc(html);
    }

    /** 详情页：隐藏底部菜单，显示返回栏 */
    @JavascriptInterface
    public void showHistory() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.radioGroup.setVisibility(View.GONE);
                activity.setWebViewMargin(activity.webview, 0);
                activity.rl_history.setVisibility(View.VISIBLE);
                activity.isShowTabMenu = false;
            }
        });
    }
}
