/*
 * Robolectric tests for call blocking. Numbers are added on one screen, listed with a delete
 * button on another, and stored through PreferenceCallFilter. A ringing call reaches
 * CallFilterService through a broadcast, and the service replies to a registered messenger only
 * for a listed number. The tests also check that the phone-state permission is requested only
 * once, and that after a listed call the service deletes its row from the call log.
 */
package scan.antivirus.security.koulitime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import scan.antivirus.security.koulitime.recevier.CallFilterService;
import scan.antivirus.security.koulitime.ui.AddCallBlockActivity_;
import scan.antivirus.security.koulitime.ui.CallBlockActivity_;
import scan.antivirus.security.koulitime.utils.PreferenceCallFilter;

@RunWith(RobolectricTestRunner.class)
public class CallBlockTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A fresh add screen each time; the number is typed and submitted.
     */
    private static AddCallBlockActivity_ submit(String number) {
        AddCallBlockActivity_ add = Robolectric.buildActivity(AddCallBlockActivity_.class).setup().get();
        ((EditText) add.findViewById(R.id.input_block_call)).setText(number);
        add.findViewById(R.id.btn_submit_block).performClick();
        return add;
    }

    @Test
    public void addedNumbersAreListedAndDeletedOnes() {
        ActivityController<CallBlockActivity_> controller = Robolectric.buildActivity(CallBlockActivity_.class).setup();
        CallBlockActivity_ block = controller.get();
        block.findViewById(R.id.btn_add_block).performClick();
        assertEquals(AddCallBlockActivity_.class.getName(), shadowOf(block).getNextStartedActivity().getComponent().getClassName());

        // Empty input shows a toast and leaves the add screen open.
        AddCallBlockActivity_ empty = submit("");
        assertEquals(app.getString(R.string.msg_contact_input_null), ShadowToast.getTextOfLatestToast());
        assertEquals(false, empty.isFinishing());

        // A non-empty number finishes the add screen.
        assertTrue(submit("5551234").isFinishing());
        submit("5559876");
        RecyclerView list = (RecyclerView) block.findViewById(R.id.call_block_list);
        // Measure and layout create the view holders; 1000 × 1000 fits both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows follow the order of adding, so position 0 is the first number.
        assertEquals("5551234", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.phone_number)).getText());

        // Deleting a row removes it from both the list and the stored numbers.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        List<String> stored = new PreferenceCallFilter().getLockedCalls(app);
        assertEquals(1, stored.size());
        assertEquals("5559876", stored.get(0));
        controller.destroy();
    }

    @Test
    public void aRingingCallFromAListedNumberIsEnded() throws Exception {
        new PreferenceCallFilter().addLockedCall(app, "5551234");
        CallFilterService service = Robolectric.buildService(CallFilterService.class).create().get();
        final List<Integer> ended = new ArrayList<>();
        // Replies sent to replyTo are collected by their what code in ended.
        Message register = Message.obtain(null, 1);
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ended.add(msg.what);
            }
        });
        // Binds by calling onBind directly and sending through the returned messenger; the idle
        // delivers the message.
        new Messenger(service.onBind(null)).send(register);
        shadowOf(Looper.getMainLooper()).idle();

        // An unlisted number first, then a listed one.
        for (String number : new String[]{"5550000", "5551234"}) {
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                    .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
            shadowOf(Looper.getMainLooper()).idle();
            // The phone-state receiver starts the service with the number under "incoming_number".
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(number, start.getStringExtra("incoming_number"));
            // The test runs onStartCommand itself with the intent the receiver started.
            service.onStartCommand(start, 0, 1);
            shadowOf(Looper.getMainLooper()).idle();
            // Only the listed number brings a reply, so the count rises from 0 to 1.
            assertEquals(number.equals("5551234") ? 1 : 0, ended.size());
        }
        // The single reply carries what code 3.
        assertEquals(3, (int) ended.get(0));
    }

    @Test
    public void thePhoneStatePermissionIsAskedOnceNotOnEveryResume() {
        ActivityController<CallBlockActivity_> controller = Robolectric.buildActivity(CallBlockActivity_.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        // Request code 1338 is asked when the screen is first set up.
        assertEquals(1338, asked.requestCode);
        controller.pause().resume();   // denied: back on the screen
        // Resuming without a grant leaves the same request object as the last one, so it was not
        // asked again.
        assertSame(asked, shadowOf(controller.get()).getLastRequestedPermission());
    }

    @Test
    public void theCallLogRowOfAnEndedCallIsDeleted() {
        new PreferenceCallFilter().addLockedCall(app, "5551234");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        ShadowContentResolver log = shadowOf(app.getContentResolver());
        // Fake call log: moveToFirst succeeds and every column reads "7", so the row id the
        // service gets is "7".
        log.setCursor(CallLog.Calls.CONTENT_URI, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return "7"; }
            @Override public void close() { }
        });
        CallFilterService service = Robolectric.buildService(CallFilterService.class).create().get();
        service.onStartCommand(new Intent().putExtra("incoming_number", "5551234"), 0, 1);
        // A change on the call-log URI after the service has handled the listed number leads it to
        // delete the row.
        app.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The delete targets the call log by _ID with the row id "7" as its argument.
        ShadowContentResolver.DeleteStatement delete = log.getDeleteStatements().get(0);
        assertEquals(CallLog.Calls.CONTENT_URI, delete.getUri());
        assertEquals(CallLog.Calls._ID + "=?", delete.getWhere());
        assertArrayEquals(new String[]{"7"}, delete.getSelectionArgs());
    }
}
