package net.norlatec.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import java.net.URLEncoder;

public class showMsg extends Activity {

	TelephonyManager mTelMan;
	PhoneStateListener mCallListener;
	WakeLock wakelock;
	MediaPlayer player = new MediaPlayer();

	String strlanguage = "en";
	String stralarm = "1";
	String strsound = "1";
	private String oLanguage;

	/**
	 * This holds the most recently created instance.
	 */
	public static Activity AActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AActivity = this;

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// The lock is taken only when the screen is off. ACQUIRE_CAUSES_WAKEUP turns the screen on
		// for the message. onDestroy releases it.
		if (pm.isScreenOn() == false) {
			wakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "ScreenOn");
			wakelock.acquire();
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The starting intent must carry extras with a "msg" string. Without extras, getExtras()
		// returns null and this line throws.
		final String msg = getIntent().getExtras().getString("msg");

		// Retrieve parameter information

		MySQLiteHandler mySQLiteAdapter = MySQLiteHandler.open(getApplicationContext());
		Cursor cursor = mySQLiteAdapter.select();

		// The last row wins. With no rows the defaults 1, 1, en stay in place.
		while (cursor.moveToNext()) {

			stralarm = cursor.getString(cursor
					.getColumnIndex("name"));
			strsound = cursor.getString(cursor
					.getColumnIndex("age"));
			strlanguage = cursor.getString(cursor
					.getColumnIndex("address"));
		}
		cursor.close();
		mySQLiteAdapter.close();

		// No longer use application when setting off
		if (stralarm.equals("0")) {
			finish();
			return;
		}

		// Message box
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(showMsg.this);
		alertDialog.setMessage(msg);
		alertDialog.setPositiveButton(
				"Done",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();
					}
				});
		alertDialog.setCancelable(false);
		// The dialog appears only when the alarm setting is exactly "1".
		if (stralarm.equals("1")) {
			alertDialog.show();
		}

		// Voice

		mCallListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {

				// Registering the listener reports the current call state immediately, so speech
				// starts loading right away when no call is active.
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					if (strsound.equals("1")) {
						ttsStart(msg, strlanguage);
					}
					break;

				// reset() silences the speech, or cancels its loading, so that the idle state after the
				// call speaks the message again.
				case TelephonyManager.CALL_STATE_RINGING:
				case TelephonyManager.CALL_STATE_OFFHOOK:
					player.reset();
					break;
				}
			}
		};

		mTelMan = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		mTelMan.listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wakelock != null) {
			wakelock.release();
		}
		if (mTelMan != null) {
			mTelMan.listen(mCallListener, PhoneStateListener.LISTEN_NONE);
		}
		player.release();
	}

	// Voice

	public void ttsStart(String inText, String inLang) {
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Language and text are URL-encoded, so "hi there" is sent as "hi+there".
			player.setDataSource("https://translate.google.com/translate_tts?tl="
					+ URLEncoder.encode(String.valueOf(inLang), "UTF-8") + "&q=" + URLEncoder.encode(String.valueOf(inText), "UTF-8") + "&ie=UTF-8");
			// The stream loads in the background; speech starts once it is ready.
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			player.prepareAsync();

		} catch (Exception ex) {
		}
	}
}
