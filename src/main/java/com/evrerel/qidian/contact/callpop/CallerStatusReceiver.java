/*
 * Turns call broadcasts into start requests for CallerDisplayService, each carrying a phone number
 * and a call state. An outgoing call is reported with the sentinel state -1, unless no SIM is
 * present, in which case a toast is shown instead. Other broadcasts are sorted by the phone's
 * current call state. The ringing number is kept in TeleConferenceManager so the off-hook request
 * can reuse it, and the idle state clears it.
 */
package com.evrerel.qidian.contact.callpop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.evrerel.qidian.app.event.conference.ConferenceSuicideEvent;
import com.evrerel.qidian.conference.manager.TeleConferenceManager;

import de.greenrobot.event.EventBus;

public class CallerStatusReceiver extends BroadcastReceiver {
    
	private static final String EXTRA_PHONE_NUMBER = "incoming_number";
	/**
	 * Kept at -1 so it cannot clash with TelephonyManager's call states, which are 0 for idle, 1
	 * for ringing and 2 for off-hook.
	 */
	public static final int CALL_STATE_NEW_OUTGOING = -1;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    // Any other action is handled as a call-state change.
	    if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){
	        TelephonyManager telemgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            Log.e("dd", "callState:--->" + telemgr.getCallState());
            if(TelephonyManager.SIM_STATE_ABSENT ==  telemgr.getSimState()){
                Toast.makeText(context, "未插入SIM卡或SIM卡不可用", Toast.LENGTH_LONG).show();
            }else{
                context.startService(new Intent(context, CallerDisplayService.class).putExtra(CallerDisplayService.EXTAR_CALLER_PHONENUMBER,intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER)).putExtra(CallerDisplayService.EXTAR_CALLER_PHONESTATE, CALL_STATE_NEW_OUTGOING));
            }
	    }else{
	        TelephonyManager telemgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        // The state comes from TelephonyManager at receive time, not from the intent.
	        int callState = telemgr.getCallState();
	        Log.e("dd", "callState <---:" +callState);
	        switch (callState) {
            case TelephonyManager.CALL_STATE_RINGING:
                TeleConferenceManager.getInstance().setIncomingNumber(intent.getStringExtra(EXTRA_PHONE_NUMBER));
                context.startService(new Intent(context, CallerDisplayService.class).putExtra(CallerDisplayService.EXTAR_CALLER_PHONENUMBER,intent.getStringExtra(EXTRA_PHONE_NUMBER)).putExtra(CallerDisplayService.EXTAR_CALLER_PHONESTATE, TelephonyManager.CALL_STATE_RINGING));
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // The event is posted before the service is started.
                EventBus.getDefault().post(new ConferenceSuicideEvent());
                // Uses the number stored while ringing, not an intent extra.
                context.startService(new Intent(context, CallerDisplayService.class).putExtra(CallerDisplayService.EXTAR_CALLER_PHONENUMBER,TeleConferenceManager.getInstance().getIncomingNumber()).putExtra(CallerDisplayService.EXTAR_CALLER_PHONESTATE, TelephonyManager.CALL_STATE_OFFHOOK));
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Clears the number so the next off-hook cannot pick up this call's number.
                TeleConferenceManager.getInstance().resetIncomingNumber();
                context.startService(new Intent(context, CallerDisplayService.class).putExtra(CallerDisplayService.EXTAR_CALLER_PHONENUMBER,intent.getStringExtra(EXTRA_PHONE_NUMBER)).putExtra(CallerDisplayService.EXTAR_CALLER_PHONESTATE, TelephonyManager.CALL_STATE_IDLE));
            default:
                break;
            }
    	   
	    }
		
	}

}
