/*
 * Robolectric tests that drive MainActivity end to end against ShopServer, a local HTTP server fed
 * from sites.json. They cover start pages, the tab bar, the menu, the back key, sharing, site
 * lookup, install counting, the version prompt, the error page, and image and file handling. setUp
 * reloads the server data and sends AsyncTask work to a paused executor, so that work runs only
 * when a test calls settle(). page() imitates page JavaScript by calling the activity's bridge
 * objects by name on another thread. The helpers read and drive the activity's fields, such as
 * webview, tabMenu, token and the splash and history views.
 */
package ce.zshop.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;

import ce.framework.core.util.SPhelper;
import ce.zshop.R;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The address the app is expected to load pages from until a site lookup saves another domain;
     * loaded URLs are compared against it.
     */
    private static final String MALL = "http://mall.example";
    /**
     * Holds AsyncTask work queued by the activity until settle() runs it, so each test chooses
     * when server replies arrive.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Rereads sites.json and clears the install counts so that edits made in one test do not
        // reach the next; the HTTP server itself is created only if none is running.
        ShopServer.start();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Starts MainActivity as the launcher does. */
    private void start() {
        // setup() takes the activity through create, start and resume and makes it visible; tests
        // call start() twice to mimic a second launch, and saved preferences carry over within the
        // test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Runs the queued background tasks, then what they posted to the UI thread. */
    private void settle() {
        // Background tasks run first so that their onPostExecute posts are already queued on the
        // main looper when it is idled.
        background.runAll();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s in all, and idles the main looper each time so
     * that posts from real threads run; it fails if the condition is still false.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private String loaded() {
        // The last URL passed to loadUrl on the activity's WebView, as the Robolectric shadow
        // recorded it.
        return shadowOf(activity.webview).getLastLoadedUrl();
    }

    /** Calls a bridge method as the page does: by name, on a background thread. */
    private void page(String bridge, String method, Object... args) throws Exception {
        // Takes the first public method with that name that carries @JavascriptInterface, without
        // matching argument types; fail() is reached only when there is no such method.
        Object target = shadowOf(activity.webview).getJavascriptInterface(bridge);
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
                m.setAccessible(true);
                // Runs the call on a new thread, off the UI thread as a page call would be; get()
                // waits and rethrows any failure, and idling afterwards runs whatever the method
                // posted to the UI thread.
                FutureTask<Object> call = new FutureTask<>(() -> m.invoke(target, args));
                new Thread(call).start();
                call.get();
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        fail(bridge + "." + method);
    }

    private void menu() {
        // Calls onMenuOpened directly for the options panel, passing no Menu object.
        activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
    }

    private void menuItem(int position) {
        GridView grid = (GridView) activity.tabMenu.getContentView();
        // getView builds a new item view to stand in for the clicked child, and the id passed is
        // the position, as TabMenu's adapter returns from getItemId.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private void back() {
        // Sends only a key-down event, which is what onKeyDown handles; no key-up follows.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Clicks the positive button of the newest dialog, then idles so the effects of its click
     * handler land.
     */
    private void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private int webViewMargin() {
        // The tests expect 0 while the history bar shows and the rg_height dimension while the tab
        // bar shows.
        return ((FrameLayout.LayoutParams) activity.webview.getLayoutParams()).bottomMargin;
    }

    private void longPressImage(String url) {
        // Sets the WebView hit test to an image at this URL, then opens the context menu and picks
        // its first entry; settle() lets the download run.
        shadowOf(activity.webview).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        activity.openContextMenu(activity.webview);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        settle();
    }

    @Test
    public void startShowsSplashThenMainPage() {
        start();
        assertEquals(View.VISIBLE, activity.rl_splash.getVisibility());
        assertEquals(MALL + "/index.html", loaded());
        // Finishing the page is expected to unblock network images; after 2600 ms of idling the
        // splash must be gone.
        shadowOf(activity.webview).getWebViewClient().onPageFinished(activity.webview, loaded());
        assertFalse(activity.webview.getSettings().getBlockNetworkImage());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(View.GONE, activity.rl_splash.getVisibility());
    }

    @Test
    public void startInCardModeLoadsCardPage() {
        // Saving card_mode before launch makes the first page card.html instead of index.html.
        SPhelper.putString(context, "initial_page_mode", "card_mode");
        start();
        assertEquals(MALL + "/card.html", loaded());
    }

    @Test
    public void tabBarLoadsEachPageAndHidesShare() {
        start();
        // Tab ids and expected page names pair by index.
        int[] tabs = { R.id.rb_category, R.id.rb_gwc, R.id.rb_member, R.id.rb_more, R.id.rb_index };
        String[] pages = { "product_category", "order_mycart", "members_index", "product_search", "index" };
        for (int i = 0; i < tabs.length; i++) {
            // Shown again before every click, so each tab has to hide the share button on its own.
            activity.ivShareButton.setVisibility(View.VISIBLE);
            activity.findViewById(tabs[i]).performClick();
            assertEquals(MALL + "/" + pages[i] + ".html", loaded());
            assertEquals(View.GONE, activity.ivShareButton.getVisibility());
        }
    }

    @Test
    public void siteLookupSavesDomainAndHotlineForNextStart() {
        start();
        // The lookup saves the domain and hotline, but this run keeps showing the mall page.
        settle();
        assertEquals("http://shop.example", SPhelper.getString(context, "domain", ""));
        assertEquals("4008001234", SPhelper.getString(context, "hotline", ""));
        assertEquals(MALL + "/index.html", loaded());
        // A second launch in the same test reads the saved domain, so its first page comes from
        // that domain.
        start();
        assertEquals("http://shop.example/index.html", loaded());
    }

    @Test
    public void siteLookupWithCheckReloadsChangedDomain() {
        start();
        // With true passed, the looked-up domain is expected to load at once instead of on the
        // next start.
        activity.getDomainForNet(true);
        settle();
        assertEquals("http://shop.example/index.html", loaded());
    }

    @Test
    public void unknownSiteSavesNothing() throws Exception {
        // Without site 1, ShopServer answers siteInfo with 404, so nothing may be saved.
        ShopServer.data.getJSONObject("sites").remove("1");
        start();
        settle();
        assertEquals("", SPhelper.getString(context, "domain", ""));
        assertEquals("", SPhelper.getString(context, "hotline", ""));
    }

    @Test
    public void withoutServerNoKeyNoDomainNoShare() {
        // ShopServer.stop also clears its server field, so the next test's setUp binds a new one;
        // until then every request here fails.
        ShopServer.stop();
        start();
        activity.runnable.run();
        settle();
        assertNull(activity.token);
        assertFalse(ShadowToast.showedToast("获取分享key成功"));
        assertEquals("", SPhelper.getString(context, "domain", ""));
        activity.ivShareButton.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void installIsCountedOnce() {
        // Two settled launches must report only one install: the saved intall_statistics flag is
        // expected to stop the second launch from counting again.
        start();
        settle();
        start();
        settle();
        assertEquals(Integer.valueOf(1), ShopServer.installs.get("1"));
        assertTrue(SPhelper.getBoolean(context, "intall_statistics", false));
    }

    @Test
    public void newerVersionOffersDownload() throws Exception {
        // A server versionCode of 2 has to exceed the installed one so that QueryVersion shows its
        // dialog; confirming it opens the reply's url.
        ShopServer.data.getJSONObject("sites").getJSONObject("1").put("versionCode", 2);
        start();
        settle();
        confirmDialog();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://shop.example/zshop.apk", download.getDataString());
    }

    @Test
    public void sameVersionShowsNoDialog() {
        start();
        settle();
        // Passes only because nothing else during start raises a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareKeyArrives() throws Exception {
        start();
        // The key does not go through the paused AsyncTask executor, so the test polls with
        // waitFor instead of calling settle().
        waitFor(() -> ShadowToast.showedToast("获取分享key成功"));
        assertEquals("zshop-share-key", activity.token);
    }

    @Test
    public void shareButtonSharesPageTitleUrlAndImage() throws Exception {
        start();
        waitFor(() -> activity.token != null);
        // The share image is expected to be the first img src, resolved against the mall address;
        // the later uppercase tag is ignored.
        page("local_obj", "showSource", "<div><img class=\"logo\" src=\"/goods.png\"/><IMG SRC='/b.png'></div>");
        page("get_title", "getTitle", "Goods");
        assertEquals(View.VISIBLE, activity.ivShareButton.getVisibility());
        activity.ivShareButton.performClick();
        // The chooser wraps the send intent in EXTRA_INTENT, as OnekeyShare.show builds it.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text is expected to be the app name, then the title in brackets, then the page URL
        // with no separator.
        assertEquals("Zshop[Goods]" + MALL + "/index.html", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(MALL + "/index.html", share.getStringExtra("url"));
        assertEquals(MALL + "/goods.png", share.getStringExtra("imageUrl"));
    }

    @Test
    public void menuOpensClosesAndRunsItems() {
        start();
        menu();
        assertTrue(activity.tabMenu.isShowing());
        assertEquals(5, ((GridView) activity.tabMenu.getContentView()).getAdapter().getCount());
        menu();
        assertFalse(activity.tabMenu.isShowing());
        menu();
        // Item 0 reloads, item 1 shares, item 3 goes home and item 4 exits; item 2, the hotline,
        // is tested in menuCallsHotlineOnceLookedUp.
        menuItem(0);
        assertFalse(activity.tabMenu.isShowing());
        assertEquals(1, shadowOf(activity.webview).getReloadInvocations());
        menuItem(1);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // Switching to the cart tab first means the home load from item 3 shows up as a new last
        // URL.
        activity.findViewById(R.id.rb_gwc).performClick();
        menuItem(3);
        assertEquals(MALL + "/index.html", loaded());
        menuItem(4);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailPageShowsBackBarUntilBackButton() throws Exception {
        start();
        // showHistory switches to the detail layout: tab bar hidden, back bar shown, no bottom
        // margin, and the menu kept shut.
        page("local_obj", "showHistory");
        assertEquals(View.GONE, activity.radioGroup.getVisibility());
        assertEquals(View.VISIBLE, activity.rl_history.getVisibility());
        assertEquals(0, webViewMargin());
        menu();
        assertFalse(activity.tabMenu.isShowing());
        activity.webview.loadUrl(MALL + "/goods_1.html");
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(View.VISIBLE, activity.radioGroup.getVisibility());
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.rg_height), webViewMargin());
        assertEquals(MALL + "/index.html", loaded());
    }

    @Test
    public void backKeyGoesBackLeavesDetailThenAsksToExit() throws Exception {
        start();
        activity.ivShareButton.setVisibility(View.VISIBLE);
        // While the WebView can go back, the back key steps back and hides share; when it cannot,
        // back first leaves the detail layout for the home page and only then asks to exit.
        shadowOf(activity.webview).setCanGoBack(true);
        back();
        assertEquals(1, shadowOf(activity.webview).getGoBackInvocations());
        assertEquals(View.GONE, activity.ivShareButton.getVisibility());
        shadowOf(activity.webview).setCanGoBack(false);
        page("local_obj", "showHistory");
        activity.webview.loadUrl(MALL + "/goods_1.html");
        back();
        assertEquals(View.VISIBLE, activity.radioGroup.getVisibility());
        assertEquals(MALL + "/index.html", loaded());
        back();
        assertFalse(activity.isFinishing());
        confirmDialog();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadErrorShowsErrorPageAndRetryLoadsFailedUrl() throws Exception {
        start();
        // The failed URL passed here is what the retry is expected to load afterwards.
        shadowOf(activity.webview).getWebViewClient().onReceivedError(activity.webview, -2, "net", MALL + "/members_index.html");
        assertEquals("file:///android_asset/error.html", loaded());
        // Checks that the bundled error page calls the gohome bridge, which page() then calls
        // directly.
        assertTrue(new String(activity.getAssets().open("error.html").readAllBytes()).contains("window.gohome.gohome()"));
        page("gohome", "gohome");
        // The retry is expected to load within 2 s of the call.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MALL + "/members_index.html", loaded());
    }

    @Test
    public void reloadAfterLoginLoadsTitledPage() throws Exception {
        start();
        activity.webview.loadUrl(MALL + "/goods_1.html");
        // Recording goods_1's title marks it as the page to return to; after the member tab and a
        // reload call from the page, goods_1 must load again.
        page("get_title", "getTitle", "Goods");
        activity.findViewById(R.id.rb_member).performClick();
        page("reload", "reload");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MALL + "/goods_1.html", loaded());
        activity.webview.loadUrl(MALL + "/goods_2.html");
        // A later finished page must not be redirected back to goods_1.
        shadowOf(activity.webview).getWebViewClient().onPageFinished(activity.webview, loaded());
        assertEquals(MALL + "/goods_2.html", loaded());
    }

    @Test
    public void longPressSavesImageOrSaysItFailed() throws Exception {
        start();
        // The query string must be dropped from the file name, giving goods.png in the public
        // Pictures folder, and its bytes must match the file ShopServer served.
        longPressImage(MALL + "/goods.png?w=100");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "goods.png");
        assertTrue(ShadowToast.showedToast("图片已保存到" + saved.getPath()));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/goods.png")), Files.readAllBytes(saved.toPath()));
        // ShopServer has no such file and answers 404, so the failure toast is expected.
        longPressImage(MALL + "/missing.png");
        assertTrue(ShadowToast.showedToast("图片保存失败"));
    }

    @Test
    public void fileInputGetsPickedImageOrNull() {
        start();
        List<Uri> picked = new ArrayList<>();
        WebChromeClient chrome = shadowOf(activity.webview).getWebChromeClient();
        // Each result handed to the callback is appended to picked, so the order of results can be
        // checked.
        chrome.openFileChooser(picked::add, "image/*", "");
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(291, chooser.requestCode);
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        Uri image = Uri.parse("content://media/external/images/1");
        // An OK result carries the picked image Uri; the second chooser's cancel is expected to
        // hand null, so picked holds the image and then null.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        chrome.openFileChooser(picked::add, "image/*", "");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(image, picked.get(0));
        assertNull(picked.get(1));
    }

    @Test
    public void landscapeLoadsCardPage() {
        start();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // The same instance means the activity handles the change itself instead of being
        // recreated, and it is expected to load card.html.
        assertSame(activity, controller.get());
        assertEquals(MALL + "/card.html", loaded());
    }

    @Test
    public void menuCallsHotlineOnceLookedUp() {
        start();
        // Before settle() no hotline is saved, so item 2 starts nothing; afterwards it dials the
        // saved number.
        menuItem(2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        settle();
        menuItem(2);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());
    }

    @Test
    public void orientationAndFullScreenAsAsked() {
        start();
        activity.showPortrait(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.showPortrait(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        activity.showFullScreen(false);
        // Masking with FLAG_FULLSCREEN keeps other window flags out of the check.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.showFullScreen(true);
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
