package ce.zshop.activity;

import android.view.View;
import android.webkit.JavascriptInterface;

/**
 * 页面调用的get_title
 */
class MainActivity$InJavaScriptGetTitle {
    private final MainActivity activity;

    MainActivity$InJavaScriptGetTitle(MainActivity activity) {
        this.activity = activity;
    }

    /** 记录页面标题和地址，显示分享按钮 */
    @JavascriptInterface
    public void getTitle(final String title) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.title = title;
                activity.currentUrl = activity.webview.getUrl();
                activity.ivShareButton.setVisibility(View.VISIBLE);
            }
        });
    }
}
