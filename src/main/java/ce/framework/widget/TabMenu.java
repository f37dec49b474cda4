/*
 * A popup menu that shows a five-column grid of icon-over-label items across the full screen
 * width. The caller builds a MenuBodyAdapter from parallel arrays of icon and text resource ids
 * and passes it to SetBodyAdapter. SetBodyAdapter copies the menu's text colour into the adapter
 * before attaching it, so the colour is in place before any item is drawn. Clicks on grid items go
 * to the listener given to the constructor, which receives the item position.
 */
package ce.framework.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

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

    public void SetBodyAdapter(MenuBodyAdapter adapter) {
        adapter.textColor = textColor;
        body.setAdapter(adapter);
    }

    /**
     * 菜单项：图标在上，文字在下
     */
    public static class MenuBodyAdapter extends BaseAdapter {
        private final Context context;
        private final int[] icons;
        private final int[] texts;
        /**
         * Package-private and set only by TabMenu.SetBodyAdapter; until then it is 0, which draws
         * the labels fully transparent.
         */
        int textColor;

        public MenuBodyAdapter(Context context, int[] icons, int[] texts) {
            this.context = context;
            this.icons = icons;
            this.texts = texts;
        }

        @Override
        public int getCount() {
            // The count comes from icons alone, so texts needs at least as many entries or getView
            // and getItem throw for the extra positions.
            return icons.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed string resource id, not the text itself.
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
}
