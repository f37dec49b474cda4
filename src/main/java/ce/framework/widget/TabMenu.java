package ce.framework.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

/**
 * 底部弹出的菜单
 */
public class TabMenu extends PopupWindow {
    private final GridView body;
    private final int textColor;

    public TabMenu(Context context, AdapterView.OnItemClickListener bodyClick, int textColor) {
        super(context);
        this.textColor = textColor;
        body = new GridView(context);
        body.setNumColumns(5);
        body.setOnItemClickListener(bodyClick);
        setContentView(body);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFFF5F5F5));
    }

    public void SetBodyAdapter(TabMenu$MenuBodyAdapter adapter) {
        adapter.textColor = textColor;
        body.setAdapter(adapter);
    }
}
