// Stand-in for the ShareSDK library's share screen: show() opens the system's share chooser instead.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

public class OnekeyShare {
    private final Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
    private String title;

    /**
     * Empty here; ShareSDK adds this logo, label and click listener as an extra share-screen item.
     */
    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
        send.putExtra(Intent.EXTRA_SUBJECT, title);
    }

    public void setText(String text) {
        send.putExtra(Intent.EXTRA_TEXT, text);
    }

    public void setUrl(String url) {
        send.putExtra("url", url);
    }

    public void setImageUrl(String imageUrl) {
        send.putExtra("imageUrl", imageUrl);
    }

    public void show(Context context) {
        context.startActivity(Intent.createChooser(send, title));
    }
}
