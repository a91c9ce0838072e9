/*
 * Robolectric tests of MainActivity, which hosts a WebView page behind a splash dialog. The page
 * calls the activity through the JavaScript interface named android, and the activity answers by
 * loading javascript: URLs. Each test therefore calls a bridge method and reads the last loaded
 * URL.
 */
package net.norlatec.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;
	private WebView webView;
	private ShadowWebView page;
	/**
	 * The object the page sees as android; the tests call its methods as the page would.
	 */
	private MainActivity.JavaScriptExtention android;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		webView = activity.findViewById(R.id.webview);
		page = shadowOf(webView);
		android = (MainActivity.JavaScriptExtention) page.getJavascriptInterface("android");
	}

	// The page calls the bridge on a thread of its own, which has no looper.
	private void fromPage(Runnable call) throws Exception {
		FutureTask<Void> bridge = new FutureTask<>(call, null);
		new Thread(bridge).start();
		// get rethrows whatever the call threw, so a failure on that thread fails the test; idle
		// then runs what the call posted to the main thread.
		bridge.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startLoadsThePageBehindTheSplash() {
		assertEquals("file:///android_asset/www/index.html", page.getLastLoadedUrl());
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		assertEquals(View.INVISIBLE, webView.getVisibility());

		// The view becomes visible at once, but the splash stays for exactly 2000 ms, since the
		// clock has not moved since setup: it is still up at 1999 and gone at 2000.
		page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
		assertEquals(View.VISIBLE, webView.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertTrue(splash.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertFalse(splash.isShowing());
	}

	@Test
	public void settingsStartAsDefaultsAndShowWhatWasSaved() throws Exception {
		fromPage(() -> android.nativeSqlCheck());
		// With nothing saved, the defaults come back: alarm 1, sound 1 and language en.
		assertEquals("javascript:setSql('1', '1', 'en')", page.getLastLoadedUrl());

		fromPage(() -> android.nset("0", "1", "zh-CN"));
		assertEquals("javascript:setReload()", page.getLastLoadedUrl());
		fromPage(() -> android.nativeSqlCheck());
		// Only the newest save is read, and the hyphen arrives escaped inside the JavaScript
		// string.
		assertEquals("javascript:setSql('0', '1', 'zh\\u002dCN')", page.getLastLoadedUrl());
	}

	@Test
	public void aPickFromTheLanguageListGoesToThePage() throws Exception {
		fromPage(() -> android.nchange());
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(40, list.getListView().getCount());
		// Picking the row at index 11 sends that index, not a language name, to setSelected2.
		shadowOf(list).clickOnItem(11);
		assertEquals("javascript:setSelected2('11')", page.getLastLoadedUrl());
	}

	@Test
	public void backAsksThePageWhichAsksTwiceToExit() throws Exception {
		// Back is consumed and passed to the page's exit function; the page's backout only warns,
		// and the activity finishes only on backout2.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("javascript:exit();", page.getLastLoadedUrl());
		fromPage(() -> android.backout());
		assertEquals("one more, exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		android.backout2();
		assertTrue(activity.isFinishing());
	}
}
