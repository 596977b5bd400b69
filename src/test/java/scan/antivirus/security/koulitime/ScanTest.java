/*
 * Robolectric tests for malware scanning and the result screen. Small zip archives are built with
 * entries that do or do not match test signatures, then installed as packages or written to
 * external storage. scanFrom presses a scan button on the home screen, waits for the background
 * scan, and opens the MaliciousResultAct it starts; listed turns that screen's rows into sorted
 * "name:version" strings. Other tests remove result rows and check the files, package uninstalls
 * and database records. The rest cover the infection notification service, the two-key signature
 * lookup in Database, and BMByteSearch checked against a plain search. Every result screen is
 * recorded in results and destroyed after each test, because its visibility flag is static and is
 * shared between tests.
 */
package scan.antivirus.security.koulitime;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import scan.antivirus.security.koulitime.antivirus.BMByteSearch;
import scan.antivirus.security.koulitime.antivirus.Database;
import scan.antivirus.security.koulitime.antivirus.MaliciousResultAct;
import scan.antivirus.security.koulitime.antivirus.NotificationManagerServices;
import scan.antivirus.security.koulitime.antivirus.SqlManager;
import scan.antivirus.security.koulitime.model.AppDetail;
import scan.antivirus.security.koulitime.ui.MainHomeActivity_;
import scan.antivirus.security.koulitime.ui.ScanningActivity_;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /** Test signatures: dex id 2 and ELF id 3 from assets/signatures.sql, EICAR id 1 built in; and its byte patterns. */
    private static final byte[] DEX = "dex\n035\0TEST".getBytes(ISO_8859_1);
    /**
     * The ELF magic padded with zeros to 52 bytes; the clean case appends one byte, to 53, which
     * is enough to stop the match, so the exact entry bytes matter.
     */
    private static final byte[] ELF = Arrays.copyOf(new byte[]{0x7f, 'E', 'L', 'F'}, 52);
    /**
     * These carry the same headers as DEX and ELF but different bytes after them, so they are
     * found by the byte pattern and not by the whole-entry signature.
     */
    private static final byte[] DEX_PATTERN = "dex\n035\0 code TEST-DEX-PATTERN code".getBytes(ISO_8859_1);
    private static final byte[] ELF_PATTERN = "\u007fELF header TEST-ELF-PATTERN code".getBytes(ISO_8859_1);
    private static final byte[] EICAR = ("X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*")
            .getBytes(ISO_8859_1);

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * listed strips this root from file paths so the assertions read "Download/elf.apk" rather
     * than an absolute path.
     */
    private final File ext = Environment.getExternalStorageDirectory();
    private final File cache = app.getCacheDir();
    private final List<ActivityController<MaliciousResultAct>> results = new ArrayList<>();

    /** MaliciousResultAct.resultVisible is static, so every result screen is closed again. */
    @After
    public void closeResults() {
        for (ActivityController<MaliciousResultAct> c : results)
            c.destroy();
    }

    /** An archive with a manifest, then each entry name followed by its content. */
    private static File apk(File dir, String name, Object... entries) throws Exception {
        File f = new File(dir, name);
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            z.write(new byte[]{3, 0, 8, 0});
            // Entries come in pairs, a String name at an even index and its byte[] content at the
            // next one; an odd count or the wrong types throws.
            for (int k = 0; k < entries.length; k += 2) {
                z.putNextEntry(new ZipEntry((String) entries[k]));
                z.write((byte[]) entries[k + 1]);
            }
        }
        return f;
    }

    /**
     * The scan reads the archive through sourceDir; installing the same package name again
     * replaces its earlier record, which the update step in the first test relies on.
     */
    private void install(String pkg, File file) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = file.getPath();
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /** Clicks a scan button on the home screen, runs the scan screen and opens the results it starts. */
    private MaliciousResultAct scanFrom(int button) throws Exception {
        MainHomeActivity_ home = Robolectric.buildActivity(MainHomeActivity_.class).setup().get();
        home.findViewById(button).performClick();
        ScanningActivity_ scan = Robolectric.buildActivity(ScanningActivity_.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The scan runs off the main thread, so this polls up to 400 times with 25 ms sleeps,
        // about 10 s, idling the main looper each round so the posted result can start the next
        // activity.
        for (int n = 0; n < 400; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(scan).getNextStartedActivity();
            if (next != null) {
                assertEquals(MaliciousResultAct.class.getName(), next.getComponent().getClassName());
                // Each controller is kept so closeResults can destroy it after the test.
                ActivityController<MaliciousResultAct> c = Robolectric.buildActivity(MaliciousResultAct.class, next).setup();
                results.add(c);
                return c.get();
            }
            Thread.sleep(25);
        }
        fail("scan did not finish");
        // Never reached, since fail throws; the return is only there for the compiler.
        return null;
    }

    /** Package names (paths below external storage for files) and version codes of the listed rows, sorted. */
    private List<String> listed(MaliciousResultAct res) {
        List<String> rows = new ArrayList<>();
        ListView list = (ListView) res.findViewById(R.id.listView);
        for (int k = 0; k < list.getCount(); k++) {
            AppDetail d = (AppDetail) list.getItemAtPosition(k);
            // Files are listed with their absolute path as the package name, so
            // "<ext>/Download/elf.apk" with version 1 becomes "Download/elf.apk:1"; installed apps
            // keep the plain package name.
            rows.add(d.getPackageName().replace(ext.getPath() + "/", "") + ":" + d.getVersionCode());
        }
        // Natural order, so the assertions do not depend on the order in which the scan found the
        // items.
        rows.sort(null);
        return rows;
    }

    private boolean notifierStarted() {
        // Drains the started-service queue while looking; entries read here are gone, so a second
        // call only sees services started after the first.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(NotificationManagerServices.class.getName()))
                return true;
        return false;
    }

    @Test
    public void quickScanListsTheInfectedAppsOnlyAndDropsOneThatScansCleanAfterAnUpdate() throws Exception {
        // Differs from DEX only in its last byte, which changes both the entry CRC and the 4-byte
        // header key, so the entry scans clean.
        byte[] cleanDex = "dex\n035\0TESX".getBytes(ISO_8859_1);
        install("com.test.infected", apk(cache, "inf.apk", "classes.dex", DEX));
        install("com.test.pattern", apk(cache, "pat.apk", "classes.dex", DEX_PATTERN));
        install("com.test.clean", apk(cache, "clean.apk", "classes.dex", cleanDex));
        // Written to external storage only; the quick scan covers installed packages, so this file
        // is not listed.
        apk(ext, "sd.apk", "classes.dex", DEX);
        MaliciousResultAct res = scanFrom(R.id.btnMalQuickScan);
        // Version 0 comes from the default versionCode of the PackageInfo built in install.
        assertEquals(asList("com.test.infected:0", "com.test.pattern:0"), listed(res));
        assertFalse(app.getSharedPreferences("AVFREE", 0).getBoolean("VS_FIRSTRUN", true));

        // Replaces the infected package's archive with a clean one, so the next quick scan must
        // drop that row.
        install("com.test.infected", apk(cache, "inf-2.apk", "classes.dex", cleanDex));
        assertEquals(asList("com.test.pattern:0"), listed(scanFrom(R.id.btnMalQuickScan)));
    }

    @Test
    public void fullScanAlsoFindsInfectedApkFilesOnExternalStorage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File download = new File(ext, "Download");
        download.mkdirs();
        apk(download, "elf.apk", "lib/x86/libx.so", ELF);
        apk(download, "elfpattern.apk", "lib/x86/libx.so", ELF_PATTERN);
        // The same ELF entry with one extra zero byte, so it must not be listed.
        apk(download, "clean.apk", "lib/x86/libx.so", Arrays.copyOf(ELF, 53));
        // Same content as elf.apk but with a .zip name, and it is not listed; nested.APK below is
        // listed, so the extension check ignores case.
        apk(download, "elf.zip", "lib/x86/libx.so", ELF);
        // An infected archive whose bytes become an entry inside the next two archives, so
        // detection has to look into nested archives.
        byte[] inner = Files.readAllBytes(apk(cache, "inner.apk", "classes.dex", DEX).toPath());
        apk(ext, "nested.APK", "assets/inner.zip", inner);
        // The inner archive is followed by a clean classes.dex 13 bytes long; the file is still
        // listed, so a clean later entry does not clear an earlier hit.
        apk(ext, "nested2.apk", "assets/inner.zip", inner, "classes.dex", Arrays.copyOf(DEX, 13)); // then a clean entry
        // Files found on storage are listed with version 1.
        assertEquals(asList("Download/elf.apk:1", "Download/elfpattern.apk:1", "nested.APK:1", "nested2.apk:1"),
                listed(scanFrom(R.id.btnMalFullScan)));
    }

    @Test
    public void removingEntriesUninstallsTheAppAndDeletesOnlyThatFile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        install("com.test.infected", apk(cache, "inf.apk", "classes.dex", DEX));
        File eicar = apk(ext, "eicar.apk", "assets/eicar.com", EICAR);
        File bluetooth = new File(ext, "Bluetooth");
        bluetooth.mkdirs();
        // A second file with the same name as eicar.apk but in another folder, used to check that
        // deleting by path touches only one of them.
        File twin = apk(bluetooth, "eicar.apk", "assets/eicar.com", EICAR);
        MaliciousResultAct res = scanFrom(R.id.btnMalFullScan);
        assertEquals(asList("Bluetooth/eicar.apk:1", "com.test.infected:0", "eicar.apk:1"), listed(res));
        ListView list = (ListView) res.findViewById(R.id.listView); // installed apps come first

        // A row for an installed app starts an ACTION_DELETE intent with a package: URI rather
        // than deleting anything itself.
        list.performItemClick(null, 0, 0);
        Intent uninstall = shadowOf(res).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.test.infected", uninstall.getDataString());
        // A cancelled uninstall keeps all three rows.
        shadowOf(res).receiveResult(uninstall, Activity.RESULT_CANCELED, null);
        assertEquals(3, list.getCount());
        list.performItemClick(null, 0, 0);
        // Only RESULT_OK removes the row and its database record, leaving the two file rows.
        shadowOf(res).receiveResult(shadowOf(res).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(asList("Bluetooth/eicar.apk:1", "eicar.apk:1"), listed(res));
        assertEquals(2, new SqlManager(app).getInfectionCount());

        // The two file rows can come back in either order, so the index is chosen by comparing
        // paths; a file row is deleted directly, without starting an activity.
        list.performItemClick(null, ((AppDetail) list.getItemAtPosition(0)).getPackageName().equals(eicar.getPath()) ? 0 : 1, 0);
        assertFalse(eicar.exists());
        assertTrue(twin.exists());
        assertEquals(asList("Bluetooth/eicar.apk:1"), listed(res));
        assertEquals(1, new SqlManager(app).getInfectionCount());
        // The header shows the remaining count after the num_found text, here " 1".
        assertEquals(res.getString(R.string.num_found) + " 1", ((TextView) res.findViewById(R.id.textLay)).getText().toString());
        list.performItemClick(null, 0, 0);
        assertEquals(0, list.getCount());
        assertEquals(0, new SqlManager(app).getInfectionCount());
        // Removing the last row empties the list and the database, finishes the screen and sets
        // STAT in the AVFREE preferences.
        assertTrue(res.isFinishing());
        assertTrue(app.getSharedPreferences("AVFREE", 0).getBoolean("STAT", false));
    }

    @Test
    public void aFileThatCannotBeDeletedStaysListedAndAnUninstallResultSurvivesRecreation() {
        File stuck = new File(ext, "stuck.apk");
        // A directory named stuck.apk that holds a child cannot be deleted, which forces the
        // delete to fail.
        new File(stuck, "x").mkdirs(); // a folder that is not empty cannot be deleted
        SqlManager db = new SqlManager(app);
        // Rows are seeded straight into the database; the second argument is listed as the package
        // name and the fourth as the version.
        db.addInfection(new AppDetail("a", "com.test.a", "", 0, "/a.apk", null, null));
        db.addInfection(new AppDetail("s", stuck.getPath(), "", 1, stuck.getPath(), null, null));
        ActivityController<MaliciousResultAct> c = Robolectric.buildActivity(MaliciousResultAct.class).setup();
        results.add(c);
        ((ListView) c.get().findViewById(R.id.listView)).performItemClick(null, 1, 0);
        // After the failed delete the row and its record are both still there.
        assertEquals(asList("com.test.a:0", "stuck.apk:1"), listed(c.get()));
        assertEquals(2, db.getInfectionCount());

        ((ListView) c.get().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        Intent uninstall = shadowOf(c.get()).getNextStartedActivity();
        // The uninstall intent is taken before recreation and its result is delivered to the new
        // instance, which must still remove the matching row.
        c.recreate();
        shadowOf(c.get()).receiveResult(uninstall, Activity.RESULT_OK, null);
        assertEquals(asList("stuck.apk:1"), listed(c.get()));
        assertEquals(1, db.getInfectionCount());
    }

    @Test
    public void infectionNotifiesOnlyWhenTheResultsAreNotShown() throws Exception {
        install("com.test.infected", apk(cache, "inf.apk", "classes.dex", DEX));
        scanFrom(R.id.btnMalQuickScan);
        // The first scan ends with no result screen showing, so the notifier service is started.
        assertTrue(notifierStarted());
        // Robolectric only records startService calls, so the service is started here by hand to
        // run its code.
        Robolectric.buildService(NotificationManagerServices.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so this waits up to 200 rounds of 10 ms.
        for (int n = 0; n < 200 && shadowOf(nm).getAllNotifications().isEmpty(); n++)
            Thread.sleep(10);
        Notification note = shadowOf(nm).getNotification(100);
        assertEquals(app.getString(R.string.infected_file_found), note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MaliciousResultAct.class.getName(),
                shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());

        // Now a result screen from the first scan is still open, so this scan does not start the
        // notifier.
        scanFrom(R.id.btnMalQuickScan); // the first result screen is still up
        assertFalse(notifierStarted());
    }

    @Test
    public void signatureLookupNeedsBothKeys() throws Exception {
        CRC32 crc = new CRC32();
        crc.update(DEX);
        int entryCrc = (int) crc.getValue();
        // The header key is bytes 8 to 11 read little-endian; for DEX those are the four bytes
        // "TEST".
        int headerKey = ByteBuffer.wrap(DEX, 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        Database db = new Database(app);
        db.createDatabase();
        db.openDatabase();
        assertEquals(2, db.findVirusId(entryCrc, headerKey));
        // The same CRC with any other header key finds nothing, and -1 is returned.
        assertEquals(-1, db.findVirusId(entryCrc, headerKey + 1));
        db.close();
        db.cleanUp();
        // cleanUp removes the database file that createDatabase made.
        assertFalse(app.getDatabasePath("signatures.db").exists());
    }

    @Test
    public void byteSearchFindsTheFirstMatchOrMinusOne() {
        // Against a plain search, on short texts over few byte values so matches, near misses and
        // patterns longer than the text all occur.
        Random r = new Random(1);
        // A fixed seed of 1 makes all 20000 trials the same on every run.
        for (int t = 0; t < 20000; t++) {
            // Text length is 0 to 39 and pattern length 1 to 5, so empty texts and patterns longer
            // than the text both occur.
            byte[] text = new byte[r.nextInt(40)];
            byte[] pat = new byte[1 + r.nextInt(5)];
            for (byte[] a : new byte[][]{text, pat})
                for (int k = 0; k < a.length; k++)
                    a[k] = (byte) (r.nextInt(3) + (r.nextBoolean() ? 0 : 127)); // 0..2 and 127..-127
            int expected = -1;
            // The plain search stops at the first match, and expected stays -1 when there is none
            // or the pattern is longer than the text.
            for (int s = 0; expected < 0 && s + pat.length <= text.length; s++)
                if (Arrays.equals(Arrays.copyOfRange(text, s, s + pat.length), pat))
                    expected = s;
            assertEquals(expected, new BMByteSearch(pat).search(text));
        }
    }
}
