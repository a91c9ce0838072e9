package net.norlatec.sms;

import static org.junit.Assert.assertEquals;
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
import android.telephony.TelephonyManager;

import java.util.HexFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class IncomingMessageTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private showMsg show(String msg) {
		return Robolectric.buildActivity(showMsg.class, new Intent().putExtra("msg", msg)).setup().get();
	}

	@Test
	public void aReceivedMessageStartsShowMsgWithItsText() {
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] {
				HexFormat.of().parseHex("00040B915155214365F700004210203040500009C8329BFD064D9B53") });
		app.sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(showMsg.class.getName(), started.getComponent().getClassName());
		assertEquals("Hello SMS", started.getStringExtra("msg"));
	}

	@Test
	public void theMessageWakesTheScreenShowsAndIsSpokenUntilACallRings() {
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("https://translate.google.com/translate_tts?tl=en&q=Hello+SMS&ie=UTF-8"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		showMsg activity = show("Hello SMS");

		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hello SMS", shadowOf(dialog).getMessage());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.player).getState());

		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(activity.player).getState());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void alarmOffFinishesWithoutADialog() {
		MySQLiteHandler.open(app).insert("0", "0", "en");
		assertTrue(show("Hello SMS").isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
