package jp.solvolor.player;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.BaseRoutes;
import server.StandInServer;

/**
 * The main screen as a user in Tokyo reaches it (TabScreensRig: from the launcher to the tab
 * shell, against the stand-in server), then the user's taps and what the screens show.
 */
public final class MainScreenRig {
    final StandInServer server;
    final Application app;
    ActCustomSchema act;

    private final TabScreensRig tabs;

    MainScreenRig() throws Exception {
        tabs = new TabScreensRig();
        server = tabs.server;
        app = tabs.app;
    }

    /** Opens the app from the launcher up to the main screen's tabs (the home tab first). */
    ActCustomSchema start() throws Exception {
        act = tabs.launch();
        return act;
    }

    void stop() {
        // Android ends a play with its process; the tests share one JVM, so a play the screens
        // started (a live detail plays its program) stops before the next test starts: the user's
        // stop, then the play service's end (tabs.stop), which joins its stream as the process's
        // end would. Nothing waits for the screens' status, which a process's end never brings.
        if (act != null && act.solvolor.getPlayStatus().isPlaying()) {
            act.solvolor.play_stop(jp.solvolor.LibBase.PlayStopReason.UserControl);
        }
        tabs.stop();
    }

    /** The main screen paused and resumed without a stop (TabScreensRig.back). */
    void back() {
        tabs.back();
        idle();
    }

    /** The user leaves for the home screen (TabScreensRig.home). */
    void home() {
        tabs.home();
    }

    /** The user comes back from the home screen (TabScreensRig.comeBack). */
    void comeBack() {
        tabs.comeBack();
        idle();
    }

    /** Opens a link while the main screen runs (TabScreensRig.open). */
    void open(android.net.Uri link) throws Exception {
        tabs.open(link);
    }

    /** The sign-in's state as a new process has it (AuthManager and AuthStateManager hold the earlier application's). */
    @SuppressWarnings("unchecked")
    public static void freshSignIn() {
        try {
            java.lang.reflect.Constructor<jp.solvolor.LibBase.AuthManager> fresh = jp.solvolor.LibBase.AuthManager.class.getDeclaredConstructor();
            fresh.setAccessible(true);
            TabScreensRig.setStatic(Class.forName("jp.solvolor.LibBase.AuthManager$AuthManagerHolder"), "instance", fresh.newInstance());
            TabScreensRig.setStatic(jp.solvolor.LibBase.AuthConfiguration.class, "sInstance", new java.lang.ref.WeakReference<>(null));
            java.lang.reflect.Field state = jp.solvolor.LibBase.AuthStateManager.class.getDeclaredField("INSTANCE_REF");
            state.setAccessible(true);
            ((java.util.concurrent.atomic.AtomicReference<Object>) state.get(null)).set(new java.lang.ref.WeakReference<>(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A tap on a view of the screen (one a finger can touch: shown, with a width and a height), then the main looper runs what it posted. */
    void tap(View view) {
        pressable(view).performClick();
        idle();
    }

    /** The view, if a finger can press it: shown, with a width and a height. */
    static View pressable(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            fail("no view shown: " + view + (view.isShown() ? ", " + view.getWidth() + "x" + view.getHeight() + " px" : ", not shown"));
        }
        return view;
    }

    void tapTab(int containerId) {
        tap(act.findViewById(containerId));
    }

    /** The screen shown in the current tab (the top of the tab root's container). */
    Fragment shown() {
        idle();
        return act.getFragmentController().currentFragment();
    }

    /** The first fragment of the type anywhere in the activity's fragment tree, or null. */
    <T> T find(Class<T> type) {
        idle();
        return find(act.getSupportFragmentManager(), type);
    }

    private static <T> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            if (f.isAdded()) {
                T inner = find(f.getChildFragmentManager(), type);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("waited in vain for " + what);
            idle();
            Thread.sleep(20);
        }
    }

    /** Every text a view shows, its children's too. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }

    /** Each row of a list as the list shows it: the list scrolls to a row as it is taken. */
    static List<RecyclerView.ViewHolder> rows(RecyclerView list) {
        return new java.util.AbstractList<RecyclerView.ViewHolder>() {
            @Override public int size() {
                return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            }

            @Override public RecyclerView.ViewHolder get(int i) {
                list.scrollToPosition(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                return list.findViewHolderForAdapterPosition(i);
            }
        };
    }

    /** The program templates of the stand-in server (its data file), each a JSON object. */
    static List<JsonObject> programTemplates() throws Exception {
        JsonArray all = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs", "server", "api", "programs.json")), StandardCharsets.UTF_8)).getAsJsonArray();
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : all) out.add(e.getAsJsonObject());
        return out;
    }

    /**
     * Adds a paid member (premium, area-free) to the stand-in server's users, the test's own call
     * (its data holds none): signed in by its id as login_hint, or by id@example.jp and the password.
     */
    public static void addPaidMember(StandInServer server, String id, String password) {
        JsonObject m = new JsonObject();
        m.addProperty("email", id + "@example.jp");
        m.addProperty("email_verified", true);
        m.addProperty("https://solvolor.jp/oidc/claims/member_type", "premium");
        m.addProperty("https://solvolor.jp/oidc/claims/member_type_name", "プレミアム会員");
        m.addProperty("https://solvolor.jp/oidc/claims/privs/areafree", true);
        m.addProperty("https://solvolor.jp/oidc/claims/privs/timefreeplus", false);
        m.addProperty("https://solvolor.jp/oidc/claims/unpaid", false);
        m.addProperty("https://solvolor.jp/oidc/claims/contract_expires_at", "2027-12-31T23:59:59+09:00");
        BaseRoutes.addMember(server, id, m, password);
    }

    /** The station ids of an area in the stand-in server's data file: its own, then the national ones. */
    static List<String> stationsOf(String areaId) throws Exception {
        JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs", "server", "api", "stations.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        List<String> ids = new ArrayList<>();
        if (all.getAsJsonObject("areas").has(areaId)) for (JsonElement e : all.getAsJsonObject("areas").getAsJsonArray(areaId)) ids.add(e.getAsString());
        for (JsonElement e : all.getAsJsonArray("national")) ids.add(e.getAsString());
        return ids;
    }

    /** Whether a beacon the stand-in kept since the first {@code from} starts with the path and holds the part. */
    public static boolean sent(int from, String path, String part) {
        List<String> all = BaseRoutes.beacons();
        for (String b : all.subList(from, all.size())) if (b.startsWith(path) && b.contains(part)) return true;
        return false;
    }

    /** The titles of a station's programs of a broadcast day (05:00-29:00), in time order. */
    public static List<String> titlesOf(String stationId) throws Exception {
        List<String> titles = new ArrayList<>();
        for (JsonObject p : programTemplates()) {
            if (p.get("station_id").getAsString().equals(stationId)) titles.add(p.get("title").getAsString());
        }
        return titles;
    }

    /**
     * The title of the station's program heard now on the live screens: on air a minute ago, the
     * live delay they take before a play reports its stream's time (the player's 60-second buffer;
     * the stand-in's live chunks carry no time).
     */
    public static String onAirTitle(String stationId) throws Exception {
        return onAirTitle(stationId, System.currentTimeMillis() - 60_000);
    }

    /**
     * The title of the station's program on air at the time (ms). The live screens show the program
     * heard, at the play status's pseudo time: now less the live delay (the 60-second buffer before a
     * play reports its position), so for the first minute after a program's end they show that one.
     */
    public static String onAirTitle(String stationId, long at) throws Exception {
        LocalDateTime now = LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(at), ZoneId.of("Asia/Tokyo"));
        int hhmm = now.getHour() * 100 + now.getMinute();
        if (hhmm < 500) hhmm += 2400;
        for (JsonObject p : programTemplates()) {
            if (!p.get("station_id").getAsString().equals(stationId)) continue;
            int start = Integer.parseInt(p.get("start").getAsString());
            int end = Integer.parseInt(p.get("end").getAsString());
            if (start <= hhmm && hhmm < end) return p.get("title").getAsString();
        }
        return null;
    }
}
