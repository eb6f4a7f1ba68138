/*
 * Drives ApiRepository's my list calls against a StandInServer started once for the class. After
 * each call it reads the lists back from the server over plain HTTP and counts what the call left.
 * The repository is built by hand from the NetworkModule factories. Each test uses its own token
 * and device id. The last test only posts to the account list, then runs MyFavoritePresenter's
 * sync and reads the song back out of Realm.
 */
package jp.solvolor.repo;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import jp.solvolor.contract.MyFavoriteProgramContract;
import jp.solvolor.di.module.NetworkModule;
import jp.solvolor.di.module.NetworkModule_ProvideLoggingInterceptorFactory;
import jp.solvolor.di.module.NetworkModule_ProvideSolvolorHttpClientFactory;
import jp.solvolor.di.module.NetworkModule_ProvidesHttpRetrofitFactory;
import jp.solvolor.di.module.NetworkModule_ProvidesOkHttpClientFactory;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.realm.model.MyListAPINoaDTO;
import jp.solvolor.player.realm.model.MyListAPIProgramDTO;
import jp.solvolor.player.realm.model.MyListNoaDTO;
import jp.solvolor.player.realm.model.MyListProgramDTO;
import jp.solvolor.presenter.MyFavoritePresenter;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The my list calls MyListUtils makes through ApiRepository (post / delete / delete-all of
 * programs and songs, on the device's list and on the account's), seen from the server, and the
 * account's list taken back into Realm by MyFavoritePresenter.
 */
@RunWith(RobolectricTestRunner.class)
public class MyListApiRepositoryTest {
    /**
     * Created once in start() and shared by every test in the class.
     */
    private static StandInServer server;
    /**
     * Built once from the network factories. Its calls return observables that the tests block on.
     */
    private static ApiRepository repository;

    @BeforeClass
    public static void start() throws Exception {
        server = StandInServer.start();
        // Must be set before the repository below is built, which sends its requests to this
        // server's /api/ path.
        System.setProperty("solvolor.api.base_url", server.baseUrl() + "/api/");
        NetworkModule module = new NetworkModule();
        // Chains the generated factories by hand in dependency order: logging interceptor, OkHttp
        // client, Retrofit, then the Solvolor HTTP client that ApiRepository wraps. get() builds
        // the whole chain at once.
        repository = new ApiRepository(NetworkModule_ProvideSolvolorHttpClientFactory.create(module,
                NetworkModule_ProvidesHttpRetrofitFactory.create(module,
                        NetworkModule_ProvidesOkHttpClientFactory.create(module,
                                NetworkModule_ProvideLoggingInterceptorFactory.create(module)))).get());
    }

    /**
     * Reads a list straight from the server with the given auth token header, without going
     * through ApiRepository, so counts reflect what the server holds. An error status makes
     * getInputStream throw, which fails the test.
     */
    private static JsonObject serverList(String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + path).openConnection();
        c.setRequestProperty("X-Solvolor-AuthToken", token);
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Sums the size of the named array over every entry of mylists, so two lists holding 1 and 2
     * programs give 3. A missing mylists or kind array throws instead of counting as zero.
     */
    private static int entries(JsonObject lists, String kind) {
        int n = 0;
        for (var list : lists.getAsJsonArray("mylists")) {
            n += list.getAsJsonObject().getAsJsonArray(kind).size();
        }
        return n;
    }

    /**
     * substring(4) drops the first four characters of the key, so a key of TBS_ followed by a
     * start time leaves only the start time. Keys must therefore keep a four-character prefix.
     */
    private static MyListProgramDTO program(String key, String title) {
        MyListAPIProgramDTO api = new MyListAPIProgramDTO();
        api.setTitle(title);
        api.setMyListTitle(title);
        api.setStationId("TBS");
        api.setStartTime(key.substring(4));
        MyListProgramDTO dto = new MyListProgramDTO();
        dto.setKey(key);
        dto.setWeek(0);
        dto.setProgram(api);
        return dto;
    }

    @Test
    public void programsArePostedAndDeletedOnTheDeviceListAndTheAccountList() throws Exception {
        MyListProgramDTO a = program("TBS_20260110050000", "朝のニュース");
        MyListProgramDTO b = program("TBS_20260110110000", "昼の音楽");

        // blockingFirst waits for the first emission, so each call has reached the server before
        // the next step.
        repository.postLocalMyListProgram("token-1", "device-1", "1", a).blockingFirst();
        repository.postLocalMyListProgram("token-1", "device-1", "1", b).blockingFirst();
        MyListApiResDTO posted = repository.postMyListProgram("token-1", "1", a).blockingFirst();
        assertNotNull(posted.getVersion());
        assertNotNull(posted.getAddedAt());
        // The device list holds both programs while the account list holds only the one posted to
        // it, which shows the two lists are kept apart.
        assertEquals(2, entries(serverList("mylist/local/device-1/program", "token-1"), "programs"));
        assertEquals(1, entries(serverList("mylist/program", "token-1"), "programs"));

        repository.deleteLocalMyListProgram("token-1", "device-1", "1", a).blockingFirst();
        assertEquals(1, entries(serverList("mylist/local/device-1/program", "token-1"), "programs"));
        MyListApiResDTO deleted = repository.deleteMyListProgram("token-1", "1", a.getKey()).blockingFirst();
        assertEquals(Integer.parseInt(posted.getVersion()) + 2, Integer.parseInt(deleted.getVersion()));
        assertEquals(0, entries(serverList("mylist/program", "token-1"), "programs"));

        repository.allDeleteLocalMyListProgram("token-1", "device-1", "1").blockingFirst();
        assertEquals(0, entries(serverList("mylist/local/device-1/program", "token-1"), "programs"));
    }

    @Test
    public void songsArePostedAndDeletedOnTheDeviceListAndTheAccountList() throws Exception {
        MyListAPINoaDTO song = new MyListAPINoaDTO();
        song.setItemId("song-1");
        song.setTitle("曲");
        song.setArtist("歌手A");
        MyListNoaDTO dto = new MyListNoaDTO();
        dto.setKey("song-1");
        dto.setNoa(song);

        repository.postLocalMyListNoa("token-2", "device-2", "1", dto).blockingFirst();
        repository.postMyListNoa("token-2", "1", dto).blockingFirst();
        JsonObject account = serverList("mylist/noa", "token-2");
        assertEquals(1, entries(account, "noas"));
        // Walks mylists[0].noas[0].noa to reach the stored song, whose server fields are itemid
        // and artist, as posted.
        JsonObject noa = account.getAsJsonArray("mylists").get(0).getAsJsonObject().getAsJsonArray("noas").get(0).getAsJsonObject().getAsJsonObject("noa");
        assertEquals("song-1", noa.get("itemid").getAsString());
        assertEquals("歌手A", noa.get("artist").getAsString());

        repository.deleteLocalMyListNoa("token-2", "device-2", "1", dto).blockingFirst();
        repository.deleteMyListNoa("token-2", "1", dto).blockingFirst();
        assertEquals(0, entries(serverList("mylist/local/device-2/noa", "token-2"), "noas"));
        assertEquals(0, entries(serverList("mylist/noa", "token-2"), "noas"));

        // Posting again first gives allDeleteLocalMyListNoa something to remove, otherwise the
        // zero count below would prove nothing.
        repository.postLocalMyListNoa("token-2", "device-2", "1", dto).blockingFirst();
        repository.allDeleteLocalMyListNoa("token-2", "device-2", "1").blockingFirst();
        assertEquals(0, entries(serverList("mylist/local/device-2/noa", "token-2"), "noas"));
    }

    @Test
    public void theAccountsSongsAreTakenIntoRealmBySync() throws Exception {
        RealmOperation.initRealm(RuntimeEnvironment.getApplication());
        MyListAPINoaDTO song = new MyListAPINoaDTO();
        song.setItemId("song-9");
        song.setTitle("曲9");
        song.setArtist("歌手B");
        MyListNoaDTO dto = new MyListNoaDTO();
        dto.setKey("song-9");
        dto.setNoa(song);
        // The song goes only to the account list, so anything in Realm afterwards came from the
        // sync.
        repository.postMyListNoa("token-3", "1", dto).blockingFirst();
        boolean[] finished = new boolean[1];
        // Only finishSyncOnAirPrograms does anything: it marks the end of the sync the test waits
        // for.
        MyFavoriteProgramContract.MyFavoriteView view = new MyFavoriteProgramContract.MyFavoriteView() {
            @Override
            public void getFavoritePrograms(boolean isFromAreaChanged) {
            }

            @Override
            public void getOnAirPrograms(boolean isFromAreaChanged) {
            }

            @Override
            public void finishSyncFavoritePrograms() {
            }

            @Override
            public void finishSyncOnAirPrograms() {
                finished[0] = true;
            }
        };
        new MyFavoritePresenter(view, repository).getSyncFavoriteOnAirProgram("token-3", false);
        // Waits up to ten seconds, idling the Robolectric main looper each round so callbacks
        // posted to the main thread run. If time runs out the loop just ends and the assertions
        // below fail.
        long end = System.currentTimeMillis() + 10000;
        while (!finished[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // Reads back list 1, the same number passed as a string to postMyListNoa above.
        MyListNoaDTO stored = RealmOperation.getMyListOnAirSongList(1).getNoas().first();
        assertEquals("song-9", stored.getKey());
        assertEquals("歌手B", stored.getNoa().getArtist());
    }
}
