/*
 * Hosts the shop site in a WebView: a splash fades out, the main page loads on the first resume
 * after creation, and the bottom tabs, back bar and back key move between site pages. Shared
 * fields hold the base domain, the last top-level page (loadingUrl), the page title, the current
 * URL and the image list that pages report through JavaScript bridges. Sharing needs a key fetched
 * on a background thread, which is handed to the main thread through the handler before share
 * platforms are set up. onCreate sets isCreate, onResume loads pages only while it is set, and
 * onPause clears it, so pages load once per creation. The activity also refreshes the domain and
 * hotline from the server, reports the install once, saves long-pressed images, and answers page
 * file choosers.
 */
package ce.zshop.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ce.framework.core.util.Logger;
import ce.framework.core.util.SPhelper;
import ce.framework.widget.TabMenu;
import ce.framework.widget.TabMenu.MenuBodyAdapter;
import ce.zshop.R;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Listens for clicks on the back bar and for checks on the bottom tab group, so both routes go
 * through the overrides below.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Kept so onDestroy can cancel the site-info request started by getDomainForNet.
     */
    private QueryDomain queryDomain;
    WebView webview;
    RadioGroup radioGroup;
    static final String TAG = MainActivity.class.getSimpleName();
    private static final long SPLASH_DURATION = 2000;
    long currentTimeMillis;
    /**
     * Set true on every tab switch, back-bar press, back-key fallback and gohome callback; only
     * the page's reload callback sets it false.
     */
    boolean isClearHistroy = true;
    /**
     * True from onCreate until the first onPause, so the page reload in onResume runs after
     * creation but not when the user returns from the background.
     */
    private boolean isCreate;
    RelativeLayout rl_main, rl_history, rl_splash;
    private ImageButton btn_back;
    ProgressBar main_progressbar;// 进度条
    LinearLayout progressbar_ll; // 进度条容器
    /**
     * False while a detail page has hidden the bottom tabs through showHistory; it gates the
     * options popup and the back-key fallback.
     */
    boolean isShowTabMenu = true;// 是否已经显示了
    /**
     * Set true only around the loadUrl calls in the reload and gohome callbacks; onPageFinished
     * loads currentUrl again if it is still true when a page finishes.
     */
    boolean isLoadingHistory;
    /**
     * Held from openFileChooserImpl until onActivityResult delivers one result, then cleared.
     */
    private ValueCallback<Uri> mUploadMessage;// 文件选择回调
    /**
     * Set by the get_title bridge to the WebView's URL at the moment the page reported its title;
     * the reload callback returns to it.
     */
    String currentUrl; // 当前Url
    private String defaultDomain;// 默认域名
    // 分享key获取完成后在主线程初始化分享配置
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The background key fetch sends this message whether or not it succeeded, so a null
            // token means the fetch failed and share platforms stay unconfigured.
            if (token != null) {
                initShareConfig();
            }
        }
    };
    /**
     * Read from preferences in onCreate; "index_mode" makes loadMainPage open index.html and any
     * other value opens card.html.
     */
    String initMode;
    /**
     * Last top-level page requested; the back bar, the back-key fallback and the gohome callback
     * load it again, and onReceivedError overwrites it with the failing URL so those paths retry
     * that page.
     */
    private String loadingUrl;
    private QueryVersion query;
    /**
     * Set at the start of onCreate; startAnimation measures the splash time from it.
     */
    private long startTime;
    /**
     * Endpoint that getJsonKey posts to for the share key.
     */
    private final String url = "http://mall.example/mobileClient.do?method=siteData";
    TabMenu tabMenu;
    /**
     * Five icons and five labels in matching order; the item position 0 to 4 is what
     * BodyClickEvent switches on.
     */
    private MenuBodyAdapter bodyAdapter = new MenuBodyAdapter(this, new int[] { R.drawable.menu_2, R.drawable.menu_3, R.drawable.menu_4, R.drawable.menu_5, R.drawable.menu_6 }, new int[] { R.string.tab_menu_2, R.string.tab_menu_3, R.string.tab_menu_4, R.string.tab_menu_5, R.string.tab_menu_6 });
    /**
     * Counts onReceivedError calls for logging only.
     */
    int errorCount = 0;
    /**
     * Base URL including the scheme; every page path is appended to it. onResume fills it from
     * preferences or the resource fallback, and QueryDomain may replace it.
     */
    String domain;
    boolean isCheckVersion = true;// 是否检测版本
    /**
     * Local asset page loaded in place of any page that fails to load.
     */
    String errorPage = "file:///android_asset/error.html";
    /**
     * Page title reported by the get_title bridge and placed in share text; null until a page
     * reports one.
     */
    String title;
    Intent intent;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//分享初始化
        ShareSDK.initSDK(this);
        //在后台创建一个线程进行分享key的获取
        new Thread(runnable).start();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		startTime = System.currentTimeMillis();
		setContentView(R.layout.activity_main);
		Logger.i(TAG, "----> 1、加载XML布局耗时： " + (System.currentTimeMillis() - startTime));
		// Must be set before the first onResume, which is what triggers loadMainPage.
		isCreate = true;
		// 核心应用业务
		initTabMenu();
		initView();
		onQuerySite();
		// 判断初始化加载入页面
		initMode = SPhelper.getString(getApplicationContext(), "initial_page_mode", "index_mode");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// 延时两秒后启动闪屏消失动画
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The post is delayed by SPLASH_DURATION, so startAnimation normally finds the
				// full splash time already spent and starts the fade at once.
				startAnimation();
			}
		}, SPLASH_DURATION);
		Logger.i(TAG, "----> 2、onCreate()方法耗时： " + (System.currentTimeMillis() - startTime));
	}

	/**
	 * 初始化TabMenu
	 */
	private void initTabMenu() {
		// Item clicks in the popup reach BodyClickEvent by position; onMenuOpened shows and
		// dismisses the popup.
		tabMenu = new TabMenu(this, new BodyClickEvent(this), getResources().getColor(R.color.main_text_normal));
		tabMenu.update();
		tabMenu.SetBodyAdapter(bodyAdapter);
	}

	/**
	 * 获取当前的域名
	 */
	final void getDomainForNet(boolean isNeedCheckDonmain) {
		// With isNeedCheckDonmain false the fetched domain is only saved to preferences for the
		// next creation; with true, a changed domain also reloads the main page at once.
		queryDomain = new QueryDomain(this
				, isNeedCheckDonmain);
		// The site id comes from resources, so each build asks for its own site's info.
		String url = "http://ops.example/commonOSSMaint/mobileClient.do?method=siteInfo&siteId=".concat(getString(R.string.site_id));
		queryDomain.execute(url);
	}

    Button ivShareButton;
	private void initView() {
		ivShareButton = findViewById(R.id.iv_share_button);// 分享的按钮
		radioGroup = findViewById(R.id.rg_main_tab_menu);
		radioGroup.setOnCheckedChangeListener(this);
		rl_splash = findViewById(R.id.rl_splash);// 闪屏布局
		rl_main = findViewById(R.id.rl_main);// 主页面布局
		progressbar_ll = findViewById(R.id.progressbar_ll); // 加载进度条的控件
		main_progressbar = findViewById(R.id.main_progressbar);// 进度条控件
		rl_history = findViewById(R.id.rl_history);// 历史记录布局
		btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		webview = findViewById(R.id.browser);
		// Runs after the view lookups because it installs listeners that use the WebView and the
		// share button.
		initWebView();

        ivShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	share();
            }
        });
	}

	/**
	 * 初始化webview
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    private void initWebView() {
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);// 启用JavaScript
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);// Webview
																		// 页面加载的优先权
		webSettings.setBlockNetworkImage(true);// 网络图片是否加载
		String userAgentString = webSettings.getUserAgentString();
		// Appends a marker to the default user agent, which the server's pages receive with every
		// request.
		webSettings.setUserAgentString(userAgentString + " zshopapp");

		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.requestFocusFromTouch();
		webview.requestFocus();
		// 注册上下文菜单
		registerForContextMenu(webview);
		// Pages call local_obj.showSource, local_obj.showHistory and get_title.getTitle through
		// these names.
		webview.addJavascriptInterface(new InJavaScriptLocalObj(this), "local_obj");
		webview.addJavascriptInterface(new InJavaScriptGetTitle(this), "get_title");
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				view.getSettings().setBlockNetworkImage(false);
				// Returns to the page recorded by get_title when a page finishes during a reload
				// or gohome callback.
				if (isLoadingHistory) {
					webview.loadUrl(currentUrl);
				}
			}

			/**
			 * 加载页面的服务器出现错误时（如404）调用。
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The failing URL is kept before the error page replaces it, so a later gohome or
				// back-bar press retries the page that failed.
				loadingUrl = failingUrl;
				webview.loadUrl(errorPage);
				errorCount++;
				Logger.e(TAG, "MainActivity 错误码：" + errorCode + " 错误描述：" + description + " 错误数：" + errorCount);
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, final int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					Logger.v(TAG, "100% webview = " + webview);
				}
			}

			// For Android < 3.0
			public void openFileChooser(ValueCallback<Uri> valueCallback) {
				openFileChooserImpl(valueCallback);
			}

			// For Android > 4.1.1
			public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
				openFileChooserImpl(valueCallback);
			}
		});

		// Bridge methods run off the UI thread; posting to the handler moves the WebView calls
		// onto the main thread, after a delay of SPLASH_DURATION.
		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void reload() {
				// 重新加载、登录成功的回调
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoadingHistory = true;
						isClearHistroy = false;
						webview.loadUrl(currentUrl);
						isLoadingHistory = false;
					}
				}, SPLASH_DURATION);
			}
		}, "reload");
		// Sends the page back to the last top-level page, or to the last failing URL if a load
		// error came after it.
		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void gohome() {
				// 返回首页的回调
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoadingHistory = true;
						isClearHistroy = true;
						webview.loadUrl(loadingUrl);
						isLoadingHistory = false;
					}
				}, SPLASH_DURATION);
			}
		}, "gohome");
		// Any click on the WebView hides the share button until a page reports its title again.
		webview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//分享按钮隐藏
                ivShareButton.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * 安装统计
	 */
	final void installStatistics() {
		// 判断是否统计
		if (SPhelper.getBoolean(this, "intall_statistics", false) == false) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// 统计-下载量
					String statisticsUrl = ServerConfig.INSTALL_STATISTICS + "&siteId=" + getString(R.string.site_id);
					HttpGet statisticsRequest = new HttpGet(statisticsUrl);
					try {
						new DefaultHttpClient().execute(statisticsRequest); // 把统计数发给服务器
						SPhelper.putBoolean(MainActivity.this, "intall_statistics", true);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return null;
				}
			}.execute();
		}
	}

	final void loadMainPage() {
		// 加载页面主页面
		boolean isIndexMode = "index_mode".equals(initMode);
		if (isIndexMode) {
			webview.loadUrl(domain.concat("/index.html"));
			loadingUrl = domain.concat("/index.html");
		} else {
			webview.loadUrl(domain.concat("/card.html"));
			loadingUrl = domain.concat("/card.html");
		}
	}

	final void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
		// The callback waits here until onActivityResult; a second chooser before then replaces
		// it.
		mUploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		// Only image files are offered to the page's upload field.
		i.setType("image/*");
		startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
	}

	/**
	 * 是否分享判断
	 */
	private Boolean isShare = false;


	/**
	 * 显示分享界面
	 */
    final void showShare() {
        // Reached from popup item 1; unlike share it does not wait for the key, and its text
        // prefix comes from a string resource.
        OnekeyShare oks = new OnekeyShare();
        // 自定义分享图标
        oks.setCustomerLogo(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon), getResources().getString(R.string.app_name), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // 关闭SSO授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(getString(R.string.share));
        // text是分享文本
        oks.setText(getString(R.string.tv_tab_menu_8) + "[" + getShareTitle() + "]" + webview.getUrl());
        oks.setUrl(webview.getUrl());

        // 启动分享GUI
        if (!imgList.isEmpty()) {
            oks.setImageUrl("http://" + getString(R.string.domain) + imgList.get(0));
        }
        oks.show(this);
    }

	/**
	 * 启动动画
	 */
	final void startAnimation() {
		// If the splash has been up for less than SPLASH_DURATION, the rest is slept away; for
		// example 1990 ms elapsed sleeps 10 ms before the fade.
		long loadingTime = System.currentTimeMillis() - startTime;
		Logger.i(TAG, "进入主界面前，一共耗时：" + loadingTime);
		if (loadingTime < SPLASH_DURATION) {
			try {
				Thread.sleep(SPLASH_DURATION - loadingTime);
				Logger.i(TAG, "splash界面不够2秒，休眠时间为：" + (SPLASH_DURATION - loadingTime));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// A 500 ms fade from opaque to clear; the animation does not keep its end state, so the
		// view is set to GONE at the end or it would reappear at full opacity.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
		alphaAnimation.setDuration(500L);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				rl_splash.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		rl_splash.startAnimation(alphaAnimation);
	}

    /**
     * 打电话
     */
    public void callServicePhone() {
        // The hotline is saved by QueryDomain; before that runs it is empty and the menu item does
        // nothing.
        String hotline = SPhelper.getString(this,"hotline", "");
        if(TextUtils.isEmpty(hotline)){
        	return;
        }
        Intent intent = new Intent();
        // ACTION_CALL dials the number directly instead of opening the dialer.
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + hotline));
        startActivity(intent);
    }

    /**
     * Replaced on every showSource call; both share paths read its first entry.
     */
    private List<String> imgList = new ArrayList<String>();

    /**
     * 获取img标签的Src的值
     *
     * @param source
     * @return
     */
    public List<String> getImgSrc(String source) {
        List<String> sourceList = new ArrayList<String>();
        // Group 2 captures the tag's attributes lazily up to the first closing form, e.g. for <img
        // class="x" src="/a.jpg"/> it is ' class="x" src="/a.jpg"'.
        String regex = "<(img|IMG)(.*?)(/>|></img>|>)";
        Pattern pm = Pattern.compile(regex);
        Matcher m = pm.matcher(source);
        boolean result = m.find();

        while (result) {
            String str = m.group(2);
            // Group 3 is the quoted value, "/a.jpg" in that example; only all-lowercase or
            // all-uppercase tag and attribute names match, and tags without a quoted src are
            // skipped.
            Pattern srcP = Pattern.compile("(src|SRC)=(\"|')(.*?)(\"|')");
            Matcher srcM = srcP.matcher(str);
            if (srcM.find()) {
                String src = srcM.group(3);
                sourceList.add(src);
            }
            result = m.find();
        }
        // The whole list is replaced, so it reflects only the most recent page source.
        imgList = sourceList;
        return imgList;
    }



    // 获取标题
	public String getShareTitle() {
			return title;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored here.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            // A cancelled pick or missing data still sends null, so the page's file input receives
            // an answer instead of waiting.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            // Cleared so a later result with the same code cannot reach a callback that was
            // already answered.
            mUploadMessage = null;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab loads its page under the current domain, records it as loadingUrl for the back
        // paths, and hides the share button until the new page reports a title; other ids change
        // nothing.
        switch (checkedId) {
            case R.id.rb_index:
                Logger.i(TAG, "首页");
                isClearHistroy = true;
                ivShareButton.setVisibility(View.GONE);
                webview.loadUrl(domain.concat("/index.html"));
                loadingUrl = domain.concat("/index.html");
                break;
            case R.id.rb_category:
                Logger.i(TAG, "分类");
                isClearHistroy = true;
                ivShareButton.setVisibility(View.GONE);
                webview.loadUrl(domain.concat("/product_category.html"));
                loadingUrl = domain.concat("/product_category.html");
                break;
            case R.id.rb_gwc:
                Logger.i(TAG, "购物车");
                isClearHistroy = true;
                ivShareButton.setVisibility(View.GONE);
                webview.loadUrl(domain.concat("/order_mycart.html"));
                loadingUrl = domain.concat("/order_mycart.html");
                break;
            case R.id.rb_member:
                Logger.i(TAG, "会员中心");
                isClearHistroy = true;
                ivShareButton.setVisibility(View.GONE);
                webview.loadUrl(domain.concat("/members_index.html"));
                loadingUrl = domain.concat("/members_index.html");
                break;
            case R.id.rb_more:
                Logger.i(TAG, "搜索");
                isClearHistroy = true;
                ivShareButton.setVisibility(View.GONE);
                webview.loadUrl(domain.concat("/product_search.html"));
                loadingUrl = domain.concat("/product_search.html");
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Leaves detail mode: shows the tabs, reserves their height as the WebView's bottom
            // margin, and reloads the last top-level page.
            case R.id.btn_back:
                radioGroup.setVisibility(View.VISIBLE);
                int height = getResources().getDimensionPixelSize(R.dimen.rg_height);
                setWebViewMargin(webview, height);
                isShowTabMenu = true;
                isLoadingHistory = false;
                isClearHistroy = true;
                webview.loadUrl(loadingUrl);
                break;
            default:
                break;
        }
    }

    /**
     * 横屏时切换到名片页面
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Turning to landscape always opens the card page and makes it the back target; turning to
        // portrait keeps the current page.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.d(TAG, "onConfigurationChanged---->横屏");
            webview.loadUrl(domain.concat("/card.html"));
            loadingUrl = domain.concat("/card.html");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.d(TAG, "onConfigurationChanged---->竖屏");
        }
    }

    /**
     * 弹出选项卡
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // The menu key toggles the popup; it opens only while the tabs are shown, placed above the
        // tab bar by its height.
        if (tabMenu != null) {
            if (tabMenu.isShowing()) {
                tabMenu.dismiss();
            } else {
                if (isShowTabMenu) {
                    int height = getResources().getDimensionPixelSize(R.dimen.rg_height);
                    tabMenu.showAtLocation((View) findViewById(R.id.rl_main), Gravity.BOTTOM, 0, height);
                }
            }
        }
        // Returning false keeps the system options menu from appearing, so only the popup shows.
        return false;
    }

    /**
     * 上下文的菜单
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        if (!(view instanceof WebView)) {
            return;
        }
        WebView.HitTestResult result = ((WebView) view).getHitTestResult();
        if (null == result) {
            return;
        }
        int type = result.getType();
        // Only image hits get the save item; any other long press leaves the menu empty.
        if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // 获取图片路径
            imgurl = result.getExtra();
            // Drops any query string, so ".../a.jpg?w=1" becomes ".../a.jpg", which is also the
            // name SaveBarImage gives the saved file.
            if (imgurl.indexOf("?") != -1) {
                imgurl = imgurl.substring(0, imgurl.indexOf("?"));
            }
            // 长按图片后弹出的选择列表
            menu.setHeaderTitle("提示");
            MenuItem saveItem = menu.add(0, view.getId(), 0, "保存到手机");
            saveItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getTitle() == "保存到手机") {
                        // The download runs off the UI thread and reads imgurl from the latest
                        // long press.
                        new SaveBarImage(MainActivity.this).execute();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    String imgurl;

    /**
     * 加载菜单菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 控制屏幕方向
     *
     * @param portrait true为竖屏 、false为横屏
     */
    public void showPortrait(boolean portrait) {
        if (portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

	/**
	 * 控制是否全屏显示 true为全屏 false为不全屏
	 */
	public void showFullScreen(boolean bool) {
		if (bool) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	

	/** 从服务器获取分享key **/
	final String getJsonKey() throws Exception {
		// Returns null for any status other than 200, and throws on network or JSON errors,
		// including a missing AndroidAppid field; the background runnable catches these.
		String keyValue = null;
		HttpPost request = new HttpPost(url);
		HttpResponse response = new DefaultHttpClient().execute(request);
		if (response.getStatusLine().getStatusCode() == 200) {
			// 服务器返回字符串
			String strResult = EntityUtils.toString(response.getEntity());
			JSONObject jsonObj = new JSONObject(strResult);
			keyValue = (String) jsonObj.get("AndroidAppid");
		}
		return keyValue;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//分享按钮隐藏
            ivShareButton.setVisibility(View.GONE);
            // Back first walks the WebView history, then leaves detail mode, and only then exits;
            // the key is consumed in all three cases.
            if (webview != null && webview.canGoBack()) {
				webview.goBack();
			} else {
				if (rl_history.getVisibility() == View.VISIBLE && !isShowTabMenu) {
					radioGroup.setVisibility(View.VISIBLE);
					int height = getResources().getDimensionPixelSize(R.dimen.rg_height);
					setWebViewMargin(webview, height);
					isShowTabMenu = true;
					isLoadingHistory = false;
					isClearHistroy = true;
					webview.loadUrl(loadingUrl);
				} else {
					onExit(false);
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setWebViewMargin(WebView view, int height) {
		// The new params replace the WebView's layout; the bottom margin keeps the tab bar from
		// covering the page and is 0 in detail mode.
		FrameLayout.LayoutParams m = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		m.setMargins(0, 0, 0, height);
		webview.setLayoutParams(m);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) stops onPostExecute from running, so finished tasks cannot write
		// preferences or reload pages after destruction.
		if (query != null) {
			query.cancel(true);
			query = null;
		}
		if (queryDomain != null) {
			queryDomain.cancel(true);
			queryDomain = null;
		}
        //分享sdk停止
        ShareSDK.stopSDK(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag means later onResume calls leave the current page alone.
		isCreate = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isCreate) {
			domain = SPhelper.getString(this, "domain", "");
			if (TextUtils.isEmpty(domain)) {
				domain = "http://".concat(getString(R.string.domain));
			}
			loadMainPage();
			installStatistics();
			// Passing false saves any new domain and hotline without reloading the page just
			// opened.
			getDomainForNet(false);
		}
	}

	public void share() {
		// Without a key the share button does nothing; the text reads "Zshop[" plus title plus "]"
		// plus the current URL.
		if (token != null) {
			OnekeyShare oks = new OnekeyShare();
			// 自定义分享图标
			oks.setCustomerLogo(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon), getResources().getString(R.string.app_name), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
			// 关闭SSO授权
			oks.disableSSOWhenAuthorize();
			oks.setTitle(getString(R.string.share));
			oks.setText("Zshop[" + getShareTitle() + "]" + webview.getUrl());
			oks.setUrl(webview.getUrl());
			if (!imgList.isEmpty()) {
				oks.setImageUrl("http://" + getString(R.string.domain) + imgList.get(0));
			}
			oks.show(this);
		}
	}

	/**
	 * Request code passed to the chooser and matched in onActivityResult.
	 */
	private final int FILECHOOSER_RESULTCODE = 291;

	private void initShareConfig() {
		// Runs on the main thread through the handler; each map enables or disables one share
		// platform, and Wechat alone is disabled here.
		HashMap<String, Object> devInfo = new HashMap<String, Object>();
		devInfo.put("Id", "1");
		devInfo.put("SortId", "1");
		devInfo.put("RedirectUrl", "http://www.sharesdk.cn");
		devInfo.put("ShareByAppClient", "true");
		devInfo.put("Enable", "true");
		ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, devInfo);

		HashMap<String, Object> devInfo1 = new HashMap<String, Object>();
		devInfo1.put("Id", "2");
		devInfo1.put("SortId", "2");
		devInfo1.put("RedirectUrl", "http://www.sharesdk.cn");
		devInfo1.put("ShareByAppClient", "true");
		devInfo1.put("Enable", "true");
		ShareSDK.setPlatformDevInfo(TencentWeibo.NAME, devInfo1);

		HashMap<String, Object> devInfo2 = new HashMap<String, Object>();
		devInfo2.put("BypassApproval", true);
		devInfo2.put("Enable", "false");
		ShareSDK.setPlatformDevInfo("Wechat", devInfo2);

		HashMap<String, Object> devInfo3 = new HashMap<String, Object>();
		devInfo3.put("Id", "3");
		devInfo3.put("BypassApproval", true);
		devInfo3.put("Enable", "true");
		ShareSDK.setPlatformDevInfo("WechatMoments", devInfo3);
		if (token != null) {
			Toast.makeText(this, "获取分享key成功", Toast.LENGTH_SHORT).show();
		}
	}

    // 后台获取分享key，完成后通知主线程
    Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Any failure leaves token null; the message below is sent either way so the
				// handler can tell.
				token = getJsonKey();
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(0);
		}
	};
	String token;

    /**
     * 弹出菜单的点击事件
     */
    static class BodyClickEvent implements AdapterView.OnItemClickListener {
        private final MainActivity activity;

        BodyClickEvent(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow the adapter order: 0 reloads, 1 shares, 2 calls the hotline, 3
            // opens the main page, 4 exits; the popup is dismissed after any click.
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

    /**
     * 页面调用的get_title
     */
    static class InJavaScriptGetTitle {
        private final MainActivity activity;

        InJavaScriptGetTitle(MainActivity activity) {
            this.activity = activity;
        }

        /** 记录页面标题和地址，显示分享按钮 */
        @JavascriptInterface
        public void getTitle(final String title) {
            // Bridge calls arrive off the UI thread, so reading the WebView URL and showing the
            // button are moved onto it.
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

    /**
     * 页面调用的local_obj
     */
    static class InJavaScriptLocalObj {
        private final MainActivity activity;

        InJavaScriptLocalObj(MainActivity activity) {
            this.activity = activity;
        }

        /** 页面的源码，取其中的图片作为分享图片 */
        @JavascriptInterface
        public void showSource(String html) {
            // Parses on the bridge thread and replaces imgList, which the share methods read later
            // on the UI thread.
            activity.getImgSrc(html);
        }

        /** 详情页：隐藏底部菜单，显示返回栏 */
        @JavascriptInterface
        public void showHistory() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Detail mode hides the tabs, removes the bottom margin and shows the back
                    // bar; the back bar or the back key undoes it.
                    activity.radioGroup.setVisibility(View.GONE);
                    activity.setWebViewMargin(activity.webview, 0);
                    activity.rl_history.setVisibility(View.VISIBLE);
                    activity.isShowTabMenu = false;
                }
            });
        }
    }

    /**
     * 查询站点的域名和客服热线
     */
    static class QueryDomain extends AsyncTask<String, Void, JSONObject> {
        private final MainActivity activity;
        private final boolean isNeedCheckDomain;

        QueryDomain(MainActivity activity, boolean isNeedCheckDomain) {
            this.activity = activity;
            this.isNeedCheckDomain = isNeedCheckDomain;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // A null result is handled in onPostExecute by keeping the stored values.
            return ServerConfig.getJson(params[0]);
        }

        @Override
        protected void onPostExecute(JSONObject site) {
            if (site == null) {
                return;
            }
            String domain = "http://".concat(site.optString("domain"));
            SPhelper.putString(activity, "domain", domain);
            SPhelper.putString(activity, "hotline", site.optString("hotline"));
            // Reloads only when the caller asked for it and the host differs from the one in use.
            if (isNeedCheckDomain && !domain.equals(activity.domain)) {
                activity.domain = domain;
                activity.loadMainPage();
            }
        }
    }

    /**
     * 把长按的图片保存到手机
     */
    static class SaveBarImage extends AsyncTask<Void, Void, File> {
        private final MainActivity activity;

        SaveBarImage(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        protected File doInBackground(Void... params) {
            String url = activity.imgurl;
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // Named after the last path segment in the public Pictures folder, so ".../img/a.jpg"
            // becomes a.jpg, and an existing file with that name is overwritten.
            File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
            try {
                HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
                // Non-200 responses write nothing and end in the failure toast.
                if (response.getStatusLine().getStatusCode() != 200) {
                    return null;
                }
                // Creates the Pictures folder if needed before the stream is opened.
                dir.mkdirs();
                // try-with-resources closes the file even when the copy fails.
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
            // A null file means the download or the write failed.
            Toast.makeText(activity, file == null ? "图片保存失败" : "图片已保存到" + file.getPath(), Toast.LENGTH_SHORT).show();
        }
    }
}
