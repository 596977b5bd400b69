/*
 * Device-admin receiver that adds nothing to DeviceAdminReceiver's default behavior.
 */
package scan.antivirus.security.koulitime.service;

import android.app.admin.DeviceAdminReceiver;

public class AdminReceiver extends DeviceAdminReceiver {
}
