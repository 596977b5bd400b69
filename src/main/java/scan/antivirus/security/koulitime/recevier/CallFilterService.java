/*
 * Blocks incoming calls whose number is on a stored block list, then removes those calls from the
 * call log. onStartCommand takes the number from the "incoming_number" extra, and
 * handleIncomingCall mutes the ringer, checks the list, ends the call and queues the number. The
 * CallLogObserver registered in onCreate drains that queue whenever the call log changes, deleting
 * the newest entry for each number. Bound clients register Messengers through IncomingHandler and
 * get a message with what 3 each time a call is blocked.
 */
package scan.antivirus.security.koulitime.recevier;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.telecom.TelecomManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import scan.antivirus.security.koulitime.utils.PreferenceCallFilter;

public class CallFilterService extends Service
{

    private static final String TAG = CallFilterService.class.getName();

    /**
     * Numbers of ended calls whose log entry still has to be deleted; filled by handleIncomingCall
     * and drained in order by processPendingCalls.
     */
    private ArrayList<String> pendingNumbers;
    private ContentResolver contentResolver;
    private PreferenceCallFilter callFilterPreference;
    private CallLogObserver callLogObserver = new CallLogObserver(new Handler());

    /**
     * Tracks whether this service muted the ring stream, so a mute and its unmute act only once
     * each.
     */
    private boolean muted = false;
    private TelecomManager telecomManager;
    private android.media.AudioManager audioManager;

    /**
     * Client reply Messengers; entries are added on message 1, removed on message 2, and dropped
     * when a send fails.
     */
    private ArrayList<Messenger> messengers = new ArrayList<Messenger>();
    private final Messenger messenger = new Messenger(new IncomingHandler());


    @Override
    public IBinder onBind(Intent intent)
    {
        return messenger.getBinder();
    }

    private void notifyClients()
    {
        // Walks backwards so that removing a dead client at index i does not shift a client that
        // has not yet been notified.
        for (int i = messengers.size() - 1; i >= 0; i--)
        {
            try
            {
                messengers.get(i).send(
                        Message.obtain((Handler)null, 3, 0, 0));
            }
            catch (RemoteException e)
            {
                // A RemoteException means the client's process is gone, so its Messenger is
                // discarded.
                messengers.remove(i);
            }
        }
    }


    @Override
    public void onCreate()
    {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        pendingNumbers = new ArrayList<String>();
        contentResolver = getContentResolver();
        // Watches only the Calls URI itself (notifyForDescendants false); this registration is
        // undone in onDestroy.
        contentResolver.registerContentObserver(CallLog.Calls.CONTENT_URI, false, callLogObserver);
        telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
        callFilterPreference=new PreferenceCallFilter();
    }

    @Override
    public void onDestroy()
    {
        contentResolver.unregisterContentObserver(callLogObserver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        if (intent != null) {
            String incomingNumber = intent.getStringExtra("incoming_number");
            if (incomingNumber != null) {
                handleIncomingCall(incomingNumber);
            }
        }
        // START_STICKY lets the system restart the service with a null intent, which is why the
        // intent is null-checked.
        return START_STICKY;
    }

    private void handleIncomingCall(String incomingNumber)
    {
        // The ringer is muted before the list lookup so a blocked number does not ring while the
        // list is read, and it is unmuted afterwards whether or not the call was ended.
        muteRinger();
        if (isInBlockList(getApplicationContext(), incomingNumber))
        {
            killCall(incomingNumber);
            // The call may not be in the log yet when endCall returns, so the number is queued and
            // retried when the observer reports a log change.
            pendingNumbers.add(incomingNumber);
            notifyClients();
        }
        unmuteRinger();
    }

    private void processPendingCalls()
    {
        while (!pendingNumbers.isEmpty())
        {
            // Removes from the front, so numbers are handled first in, first out, each deleting at
            // most one log entry.
            deleteCallLogEntry(pendingNumbers.remove(0));
        }
    }

    private void deleteCallLogEntry(String number)
    {
        Uri CALLLOG_CONTENT_URI = android.provider.CallLog.Calls.CONTENT_URI;
        Cursor cur;
        String projections[] = {CallLog.Calls._ID};
        // Without READ_CALL_LOG nothing is queried or deleted, and the number is simply dropped.
        if (ActivityCompat.checkSelfPermission(this, "android.permission.READ_CALL_LOG")
                == PackageManager.PERMISSION_GRANTED) {
            // The sort string "date DESC limit 1" limits the query to the newest entry for this
            // exact number.
            cur = contentResolver.query(CALLLOG_CONTENT_URI, projections,
                    android.provider.CallLog.Calls.NUMBER + "=?", new String[]{number},
                    CallLog.Calls.DATE + " DESC limit 1");
            // An empty cursor is closed without deleting; a non-empty one yields the _ID used to
            // delete that single row.
            if (cur != null && !cur.moveToFirst()) {
                cur.close();
            } else {
                if (cur != null) {
                    contentResolver.delete(CALLLOG_CONTENT_URI, CallLog.Calls._ID + "=?", new String[]{cur.getString(0)});
                    cur.close();
                }
            }
        }
    }

    public boolean isInBlockList(Context context, String phoneNumber)
    {
        // Matching is exact string equality, so a list entry "5550100" does not match an incoming
        // "+15550100".
        List<String> callblockList = callFilterPreference.getLockedCalls(context);
        if (callblockList != null)
        {
            for (String callblock : callblockList)
            {
                if (callblock.equals(phoneNumber))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean killCall(String number)
    {
        boolean result = false;
        try
        {
            // Any exception from ending the call, or from deleting its log entry, is logged, and
            // the method returns false.
            telecomManager.endCall();
            deleteCallLogEntry(number);
            result = true;
        }
        catch (Exception e)
        {
            Log.i(TAG, "kill call: " + e);
        }

        return result;
    }

    class CallLogObserver extends ContentObserver
    {

        public CallLogObserver(Handler handler)
        {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications()
        {
            // Returning false means the observer is not given notifications flagged as caused by
            // itself.
            return false;
        }

        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            // The observer's Handler was created on the main thread, like onStartCommand, so
            // pendingNumbers is read and changed on one thread.
            processPendingCalls();
        }

    }

    private void muteRinger()
    {
        if (!muted)
        {
            audioManager.setStreamMute(AudioManager.STREAM_RING, true);
            muted = true;
        }
    }

    private void unmuteRinger()
    {
        if (muted)
        {
            audioManager.setStreamMute(AudioManager.STREAM_RING, false);
            muted = false;
        }
    }

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Clients send what 1 to subscribe and 2 to unsubscribe, with their own Messenger in
            // replyTo.
            switch (msg.what) {
                case 1:
                    messengers.add(msg.replyTo);
                    break;
                case 2:
                    messengers.remove(msg.replyTo);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

}
