/*
 * Posts a notification for each intent it handles, saying an infected file was found and opening
 * MaliciousResultAct; the intent's contents are never read.
 */
package scan.antivirus.security.koulitime.antivirus;

import android.app.IntentService;
import android.content.Intent;

import scan.antivirus.security.koulitime.utils.Utils;

public class NotificationManagerServices extends IntentService {

    public NotificationManagerServices() {
        super("SST");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Utils.showNotification(this, getString(R.string.infected_file_found),MaliciousResultAct.class);

    }

}
