/*
 * Forwards lock status text and a camera event to two static Handlers that other code must assign.
 * Each send is wrapped in a catch-all, so while a Handler is unassigned the call silently does
 * nothing.
 */
package scan.antivirus.security.koulitime.utils;

import android.content.Context;
import android.os.Handler;

import scan.antivirus.security.koulitime.R;

public class Controls {

    /**
     * Receives status strings as the obj of what-0 messages.
     */
    public static Handler messageHandler;


    /**
     * Receives the literal "camera" as the obj of what-0 messages.
     */
    public static Handler cameraHandler;


    public static void showStatusMessage(Context context) {
        postMessage(context.getResources().getString(R.string.protected_status));
    }

    public static void showErrorMessage(Context context) {
        postMessage(context.getResources().getString(R.string.unprotected_status));
    }

    public static void notifyCameraEvent() {

        try {
            cameraHandler.sendMessage(cameraHandler.obtainMessage(0, "camera"));
        } catch (Exception e) {
        }

    }


    /**
     * Status text is resolved from resources by the public callers, so only the finished string
     * reaches the Handler.
     */
    private static void postMessage(String message) {

        try {
            messageHandler.sendMessage(messageHandler.obtainMessage(0, message));
        } catch (Exception e) {
        }
    }
}
