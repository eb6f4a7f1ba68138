/*
 * Tests LogSendManager's upload and LogIOManager's delete under Robolectric, with only the SDK's
 * own Application. Before each test, setUp starts the local server through AlogTestSupport, gives
 * the device a ready MCC 440 SIM and grants INTERNET; tearDown stops the server. The upload test
 * hands two rows to the send manager, waits until the server's routes record a file, then unzips
 * it and checks the CSV inside. The delete test stores two rows in the send table, deletes one id
 * and checks that only the other remains.
 */
package com.android.alog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.solvolor.player.MainScreenRig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import server.AlogRoutes;
import server.StandInServer;

/** The send manager zips the records it read into a CSV and PUTs it to the upload server. */
@RunWith(RobolectricTestRunner.class)
// The SDK alone, without App1: the JDK's TLS (Conscrypt off) would not fit the OkHttp client App1 builds.
@Config(application = android.app.Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AlogUploadTest {

    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AlogTestSupport.startServer(app);
        AlogTestSupport.domesticSim(app);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theRecordsReadAreUploadedAsAZippedCsv() throws Exception {
        // A one-element array, so the anonymous listener below can store the reported state; it
        // stays null until onStateChanged runs.
        final Boolean[] sent = {null};
        LogSendManager sendManager = new LogSendManager(app);
        sendManager.resultListener = new StateListener() {
            @Override
            public void onStateChanged(boolean enabled) {
                sent[0] = enabled;
            }
        };
        // Each row pairs a 17-digit timestamp id with one CSV line; the last fields, A and B, let
        // the checks below tell the two lines apart.
        List<StringPair> rows = new ArrayList<>();
        rows.add(new StringPair("20261215100000000", "02200600,,,dummy,robolectric,,15,A"));
        rows.add(new StringPair("20261215103000000", "02200600,,,dummy,robolectric,,15,B"));

        // What LogIOManager's read task hands the send manager.
        sendManager.onResult(0, new LogReader(rows));

        // The upload finishes on another thread, so this polls until the upload route has recorded
        // at least one file name.
        MainScreenRig.waitFor("the job", () -> AlogRoutes.uploadedNames().iterator().hasNext());
        String name = AlogRoutes.uploadedNames().iterator().next();
        // The name must be "2_", 17 digits, "_", 6 digits and ".zip", for example
        // 2_20261215100000000_000123.zip.
        assertTrue(name, name.matches("2_\\d{17}_\\d{6}\\.zip"));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(AlogRoutes.uploaded(name)));
        ZipEntry entry = zip.getNextEntry();
        assertNotNull(entry);
        // The first entry carries the archive's name with .csv in place of .zip.
        assertEquals(name.replace(".zip", ".csv"), entry.getName());
        ByteArrayOutputStream csv = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies the entry's bytes until read returns -1, the end of that entry.
        for (int n; (n = zip.read(buf)) != -1; ) {
            csv.write(buf, 0, n);
        }
        String text = csv.toString(StandardCharsets.UTF_8.name());
        // The checks use contains rather than equals, so a header line or the order of the lines
        // does not affect them.
        assertTrue(text, text.contains("02200600,,,dummy,robolectric,,15,A"));
        assertTrue(text, text.contains("02200600,,,dummy,robolectric,,15,B"));
    }

    @Test
    public void deletingOneSendTableIdKeepsTheOtherRows() throws Exception {
        // Two rows in "alogsendtable", keyed by the timestamp ids that the delete below refers to.
        DataAlogDBManager.setAlog(app, "20261215100000000", new byte[] {1}, "alogsendtable");
        DataAlogDBManager.setAlog(app, "20261215103000000", new byte[] {2}, "alogsendtable");
        final List<?>[] deleted = {null};

        // The call must return 0 at once; the list reaches the callback later, which stores it in
        // deleted[0].
        assertEquals(0, LogIOManager.getInstance().deleteLogs(app, (result, list) -> deleted[0] = list,
                Collections.singletonList("20261215100000000"), 2));

        // Waits for the callback, so the table is read only after the delete has finished.
        MainScreenRig.waitFor("the delete", () -> deleted[0] != null);
        assertEquals(Collections.singletonList("20261215103000000"),
                DataAlogDBManager.getAlogIDList(app, "alogsendtable"));
    }
}
