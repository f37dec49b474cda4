package ce.zshop.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 弹出菜单的点击事件
 */
class MainActivity$BodyClickEvent implements AdapterView.OnItemClickListener {
    private final MainActivity activity;

    MainActivity$BodyClickEvent(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                activity.webview.reload();
                break;
            case 1:
                activity.showShare();
                break;
            case 2:
                activity.callServicePhone();
                break;
            case 3:
                activity.loadMainPage();
                break;
            case 4:
                activity.onExit(true);
                break;
        }
        activity.tabMenu.dismiss();
    }
}
