// Stand-in for the ShareSDK library, which no registry here serves: only the members the app calls.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, HashMap<String, Object>> devInfos = new HashMap<String, HashMap<String, Object>>();

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static void setPlatformDevInfo(String platform, HashMap<String, Object> devInfo) {
        devInfos.put(platform, devInfo);
    }
}
