// Stand-in for the ShareSDK library's Tencent Weibo platform: its name alone.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {
    public static final String NAME = "TencentWeibo";
}
