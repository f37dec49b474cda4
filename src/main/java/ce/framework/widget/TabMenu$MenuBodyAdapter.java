package ce.framework.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 菜单项：图标在上，文字在下
 */
public class TabMenu$MenuBodyAdapter extends BaseAdapter {
    private final Context context;
    private final int[] icons;
    private final int[] texts;
    int textColor;

    public TabMenu$MenuBodyAdapter(Context context, int[] icons, int[] texts) {
        this.context = context;
        this.icons = icons;
        this.texts = texts;
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        return texts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setImageResource(icons[position]);
        TextView text = new TextView(context);
        text.setText(texts[position]);
        text.setTextColor(textColor);
        item.addView(icon);
        item.addView(text);
        return item;
    }
}
