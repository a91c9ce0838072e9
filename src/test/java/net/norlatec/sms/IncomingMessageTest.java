/*
 * Robolectric tests of the incoming-message path. A raw SMS broadcast must reach showMsg with its
 * decoded text. showMsg must then wake the screen, show the text in a dialog, speak it through a
 * MediaPlayer, stop on a ringing call and release everything on destroy. With the alarm saved as
 * off, it must finish quietly.
 */
package net.norlatec.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.HexFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class IncomingMessageTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Drives the call state that showMsg reacts to, and afterwards reports which phone events are
	 * still listened for.
	 */
	private final TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

	private ActivityController<showMsg> show(String msg) {
		return Robolectric.buildActivity(showMsg.class, new Intent().putExtra("msg", msg)).setup();
	}

	// The speech of "Hello SMS" takes 500 ms to load.
	@Before
	public void speech() {
		// MediaInfo(1000, 500) gives a 1000 ms length and a 500 ms preparation delay; the URL must
		// equal the data source showMsg sets, or the shadow player has no media registered for it.
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("https://translate.google.com/translate_tts?tl=en&q=Hello+SMS&ie=UTF-8"),
				new ShadowMediaPlayer.MediaInfo(1000, 500));
	}

	@Test
	public void aReceivedMessageStartsShowMsgWithItsText() {
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// A single-part message whose body, by the assertion below, reads Hello SMS.
		sms.putExtra("pdus", new Object[] {
				HexFormat.of().parseHex("00040B915155214365F700004210203040500009C8329BFD064D9B53") });
		app.sendBroadcast(sms);
		// The broadcast is delivered on the main looper, so it must run before a started activity
		// can be read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(showMsg.class.getName(), started.getComponent().getClassName());
		assertEquals("Hello SMS", started.getStringExtra("msg"));
	}

	@Test
	public void theMessageWakesTheScreenShowsAndIsSpokenUntilACallRings() {
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		long loadStart = SystemClock.uptimeMillis();
		ActivityController<showMsg> controller = show("Hello SMS");
		showMsg activity = controller.get();

		// Robolectric's clock moves only when something advances it, so less than 500 ms passing
		// shows that setup did not wait out the load.
		assertTrue("the speech loads without holding the screen", SystemClock.uptimeMillis() - loadStart < 500);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hello SMS", shadowOf(dialog).getMessage());
		// Advancing by exactly the load delay lets the prepared callback run, which must start
		// playback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.player).getState());

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// IDLE rather than STOPPED means the player was reset as soon as the ringing state was
		// delivered.
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(activity.player).getState());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Idling first runs whatever the click posted to the main looper.
		assertTrue(activity.isFinishing());
		controller.destroy();
		// Destroying must release the wake lock, drop the phone listener and release the player,
		// which the shadow reports as END.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.player).getState());
	}

	@Test
	public void alarmOffFinishesWithoutADialogOrSpeech() {
		// A saved row with alarm 0 means showMsg finishes during setup: no dialog appears, and the
		// player never gets a data source, so it stays IDLE.
		MySQLiteHandler.open(app).insert("0", "1", "en");
		showMsg activity = show("Hello SMS").get();
		assertTrue(activity.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(activity.player).getState());
	}
}
