// Stand-in for the ShareSDK library's Sina Weibo platform: its name alone.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
