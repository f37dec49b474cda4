package ce.zshop.activity;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 把长按的图片保存到手机
 */
class MainActivity$SaveBarImage extends AsyncTask<Void, Void, File> {
    private final MainActivity activity;

    MainActivity$SaveBarImage(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected File doInBackground(Void... params) {
        String url = activity.imgurl;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
        try {
            HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                response.getEntity().writeTo(out);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        Toast.makeText(activity, file == null ? "图片保存失败" : "图片已保存到" + file.getPath(), Toast.LENGTH_SHORT).show();
    }
}
