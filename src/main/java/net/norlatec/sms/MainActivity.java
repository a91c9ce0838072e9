/*
 * Runs a bundled HTML page in a WebView and gives its script a bridge object named "android", with
 * a splash dialog and an interstitial ad on top. onCreate shows the splash, requests the ad and
 * loads the page; two seconds after the page finishes, the splash closes. The back key goes to the
 * page's exit() function, and the page calls the bridge to toast, finish, pick a language or read
 * and store settings through MySQLiteHandler. Calls back into the page go through loadOnUiThread
 * as javascript: URLs.
 */
package net.norlatec.sms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity {

	/**
	 * Assigned by setLayout inside onCreate, so it is null until then; every method that touches
	 * it relies on onCreate having run.
	 */
	private WebView mv;

	int backKeyUse = 0;

	/**
	 * alarm, sound and language are filled by nativeSqlCheck from the columns name, age and
	 * address; the initial literal "0" in alarm is what it tests to see that no row was read.
	 */
	String alarm = "0";

	String language = "0";

	String sound = "0";

	private String encoding = "UTF-8";

	private JavaScriptExtention javaT = new JavaScriptExtention();

	private static final String interstitial_ID = "ca-app-pub-0000000000000000/0000000000";

	private InterstitialAd interstitial;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// The splash shows the images drawable with the screen kept on, and stays up until two
		// seconds after the page finishes loading.
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.images));
		dialog.show();
		// Default LayoutParams are MATCH_PARENT in both directions, so applying them after show
		// stretches the splash over the whole screen.
		dialog.getWindow().setAttributes(lp);

		interstitial = new InterstitialAd(MainActivity.this);
		interstitial.setAdUnitId(interstitial_ID);
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);

		// The ad is shown as soon as it loads, over whatever is on screen then.
		interstitial.setAdListener(new AdListener() {
		 @Override
		 public void onAdLoaded() {
		 displayInterstitial();
		 }
		 });

		setLayout();
		mv.setVerticalScrollBarEnabled(false);
		mv.setHorizontalScrollBarEnabled(false);
		mv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mv.getSettings().setDomStorageEnabled(true);
		mv.getSettings().setJavaScriptEnabled(true);
		mv.loadUrl("file:///android_asset/www/index.html");
		mv.addJavascriptInterface(new JavaScriptExtention(), "android");
		mv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				mv.setVisibility(View.VISIBLE);
				// onPageFinished runs on the UI thread, so this Handler binds to it and the
				// dismissal after 2000 ms also runs there.
				new Handler() {
					public void handleMessage(Message msg) {
						dialog.dismiss();
						backKeyUse = 1;
					}
				}.sendEmptyMessageDelayed(0, 2000); // Countdown 2 seconds

			}
		});
	}

	// Back button event
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Returning true consumes the key, so the activity closes only if the page calls backout2.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mv.loadUrl("javascript:exit();");
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows 40 languages; the chosen index goes to the page as a quoted string, so picking English
	 * sends setSelected2('7'). It builds a dialog, so it must run on the UI thread, and it always
	 * returns null.
	 */
	public String nnchange () {
		final String [] items = {"Arabic(\u0627\u0644\u0639\u0631\u0628\u064a\u0629)", "Bulgarian(\u0431\u044a\u043b\u0433\u0430\u0440\u0441\u043a\u0438)", "Catalan(catal\u00e0)", "Chinese(\u4e2d\u56fd\u7684)", "Czech(\u010de\u0161tina)",
				"Danish(Dansk)", "Dutch(Nederlands)", "English(English)", "Estonian(eesti)", "Persian(\u0641\u0627\u0631\u0633\u06cc)", "Finnish(suomalainen)",
				"French(fran\u00e7ais)", "German(Deutsch)", "Greek(\u03b5\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac)", "Haitian(ayisyen)", "Hebrew(\u05e2\u05d1\u05e8\u05d9\u05ea)", "Hindi(\u093f\u0902\u0926\u0940)",
				"Hungarian(magyar)", "Indonesian(Indonesian)", "Italian(italiano)", "Japanese(\u65e5\u672c)", "Korean(\ud55c\uad6d)",
				"Latvian(Latvijas)", "Lithuanian(Lietuvos)", "Malay(Melayu)", "Hmong(hmong)", "Norwegian(Norsk)", "Polish(polski)",
				"Portuguese(portugu\u00eas)", "Romanian(rom\u00e2n)", "Russian(\u0440\u0443\u0441\u0441\u043a\u0438\u0439)", "Slovak(Slovensk\u00fd)", "Slovenian(sloven\u0161\u010dina)",
				"Spanish(espa\u00f1ol)", "Swedish(svensk)", "Thai(\u0e20\u0e32\u0e29\u0e32\u0e44\u0e17\u0e22)", "Turkish(T\u00fcrk)", "Ukrainian(\u0423\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0438\u0439)", "Urdu(\u0627\u0631\u062f\u0648)", "Vietnamese(Vi\u1ec7t)"
				};
		AlertDialog.Builder ab=new AlertDialog.Builder(MainActivity.this);

		ab.setTitle("select");
		// Item 0 is checked at first, whatever language is stored.
		ab.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				mv.loadUrl("javascript:setSelected2('"+whichButton+"')");
				dialog.cancel();
			}
		});
		ab.show();
		return null;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setLayout() {
		mv = findViewById(R.id.webview);
	}

	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	// The page calls the bridge on a thread of its own; the WebView is called on the UI thread.
	private void loadOnUiThread(final String url) {
		runOnUiThread(new Runnable() {
			public void run() {
				mv.loadUrl(url);
			}
		});
	}

	private static String jsString(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length() * 2);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	public final class JavaScriptExtention { // Methods called from JavaScript
		JavaScriptExtention() {
		}

		public void backout() {

			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "one more, exit", 1000).show();
				}
			});

		}
		public void backout2() {

			finish();

		}
		public void nativeSqlCheck() {
			// startManagingCursor ties the cursor's lifecycle to the activity.
			MySQLiteHandler mySQLiteAdapter = MySQLiteHandler.open(getApplicationContext());
			Cursor cursor = mySQLiteAdapter.select();
			startManagingCursor(cursor);

			// Retrieve parameter information

			while (cursor.moveToNext()) {
				// Each row overwrites the three fields, so the last row wins.
				alarm = cursor.getString(cursor
						.getColumnIndex("name"));
				sound = cursor.getString(cursor
						.getColumnIndex("age"));
				language = cursor.getString(cursor
						.getColumnIndex("address"));
			}
			// This branch runs when the loop read no row, so alarm still holds its initial literal.
			// The defaults (alarm 1, sound 1, language en) are then stored and sent to the page.
			// Otherwise the last row's values go through jsString.
			if (alarm == "0") {
				mySQLiteAdapter.insert("1", "1", "en");
				loadOnUiThread("javascript:setSql('1', '1', 'en')");

			}
			else {
				// With alarm "1", sound "0" and language "en" this loads setSql('1', '0', 'en').
				loadOnUiThread("javascript:setSql('"+jsString(alarm)+"'"+", '"+jsString(sound)+"'"+", '"+jsString(language)+"')");
			}
		}
		/**
		 * The bridge thread cannot build dialogs, so nnchange is posted to the UI thread.
		 */
		public void nchange() {
			runOnUiThread(new Runnable() {
				public void run() {
					nnchange();
				}
			});

		}
		public void nset(String w, String a, String t) {
			MySQLiteHandler mySQLiteAdapter = MySQLiteHandler.open(getApplicationContext());

			// Arguments go to insert in the same order as nativeSqlCheck's default insert of
			// alarm, sound and language; the page is then asked to reload.
			mySQLiteAdapter.insert(w, a, t);
			mySQLiteAdapter.close();
			loadOnUiThread("javascript:setReload()");

		}
	}
}
