/*
 * Robolectric tests for the splash screen's two paths, chosen by the run_app_first flag in the
 * share_preference_data preferences. On a first run a consent panel is shown, and accepting it
 * starts CoreService, opens the home screen and clears the flag. A returning user sees no panel
 * and goes home after a delay.
 */
package scan.antivirus.security.koulitime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import scan.antivirus.security.koulitime.service.CoreService;
import scan.antivirus.security.koulitime.ui.MainHomeActivity_;
import scan.antivirus.security.koulitime.ui.SplashActivity_;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunShowsConsentAndAcceptingOpensHome() {
        // Checks that the manifest's application class is used, so code run from BaseApp also runs
        // in these tests.
        assertTrue(context instanceof BaseApp);
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.consent_layout).getVisibility());

        splash.findViewById(R.id.privacy_link).performClick();
        Intent link = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The privacy link opens the URL from the privacy_url string in an ACTION_VIEW intent.
        assertEquals(Uri.parse(splash.getString(R.string.privacy_url)), link.getData());

        splash.findViewById(R.id.accept_button).performClick();
        assertEquals(CoreService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        assertEquals(MainHomeActivity_.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // After accepting, the flag is false, so later launches skip the consent panel.
        assertFalse(context.getSharedPreferences("share_preference_data", 0).getBoolean("run_app_first", true));
    }

    @Test
    public void returningUserGoesHomeAfterTheLogoAnimation() {
        // commit writes the flag before the activity is built, which is when the screen reads it.
        context.getSharedPreferences("share_preference_data", 0).edit().putBoolean("run_app_first", false).commit();
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.consent_layout).getVisibility());
        // CoreService is started on a returning launch too, without any tap.
        assertEquals(CoreService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());

        // Advances 4 s of looper time so the delayed move to the home screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MainHomeActivity_.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
