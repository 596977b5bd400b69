/*
 * Shows the clean-up completion layout when created; this class holds no state and defines no
 * handlers of its own.
 */
package scan.antivirus.security.koulitime.ui;

import android.app.Activity;
import android.os.Bundle;

import scan.antivirus.security.koulitime.R;

public class CleanUpDone extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_up_done);
    }

}
