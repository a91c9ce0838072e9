/*
 * Turns an SMS broadcast into a showMsg screen that carries the whole text in the extra msg.
 */
package net.norlatec.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

// Starts showMsg with the text of an incoming message, its parts joined.
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		StringBuilder msg = new StringBuilder();
		// A long message arrives as several PDUs, which are appended in order.
		for (Object pdu : (Object[]) intent.getExtras().get("pdus")) {
			msg.append(SmsMessage.createFromPdu((byte[]) pdu).getMessageBody());
		}
		Intent show = new Intent(context, showMsg.class);
		show.putExtra("msg", msg.toString());
		// Required because a receiver's context has no activity task.
		show.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(show);
	}
}
