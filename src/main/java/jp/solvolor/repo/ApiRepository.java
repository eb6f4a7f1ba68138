/*
 * Wraps each SolvolorHttpClient call in an Observable map step that turns the raw reply into a
 * model. Most replies go through parse with the shared Gson, while the search, token and receipt
 * replies use their own decoders. The three topic calls first pass the Retrofit Response through
 * topic. Station and program calls share solvolor, stationsOf and programsOf. The my list calls
 * share res and the kind constants. Null checks on the levels they inspect turn missing parts of
 * station, program and topic replies into empty lists.
 */
package jp.solvolor.repo;

import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibBase.OIDCToken;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.network.SolvolorHttpClient;
import jp.solvolor.player.helper.BannerItemDeserializerHelper;
import jp.solvolor.player.helper.ProgramDeserializerHelper;
import jp.solvolor.player.helper.ProgramGenreDeserializerHelper;
import jp.solvolor.player.helper.StationDeserializerHelper;
import jp.solvolor.player.helper.TopicInfoDeserializerHelper;
import jp.solvolor.player.model.BaseResponse;
import jp.solvolor.player.model.PopularProgramResponse;
import jp.solvolor.player.model.SolvolorObject;
import jp.solvolor.player.model.genre.GenreList;
import jp.solvolor.player.model.genre.GenreStationList;
import jp.solvolor.player.model.goods.ArtistGoods;
import jp.solvolor.player.model.iap.ProductsIdsResponse;
import jp.solvolor.player.model.news.SolvolorNewsResponse;
import jp.solvolor.player.model.program.Program;
import jp.solvolor.player.model.program.Programs;
import jp.solvolor.player.model.station.LocalStations;
import jp.solvolor.player.model.station.Station;
import jp.solvolor.player.model.station.Stations;
import jp.solvolor.player.model.station.UserRecommendResponse;
import jp.solvolor.player.model.ticket.ArtistTicketExists;
import jp.solvolor.player.model.topic.BannerItem;
import jp.solvolor.player.model.topic.BannerResponse;
import jp.solvolor.player.model.topic.CampaignItem;
import jp.solvolor.player.model.topic.CampaignResponse;
import jp.solvolor.player.model.topic.Info;
import jp.solvolor.player.model.topic.InformationResponse;
import jp.solvolor.player.model.topic.Informations;
import jp.solvolor.player.realm.model.MyListAPINoaDTO;
import jp.solvolor.player.realm.model.MyListNoaDTO;
import jp.solvolor.player.realm.model.MyListNoaOwnerDTO;
import jp.solvolor.player.realm.model.MyListProgramDTO;
import jp.solvolor.player.realm.model.MyListProgramOwnerDTO;
import jp.solvolor.player.model.myList.BodyMyListNoa;
import jp.solvolor.singleton.TopicSingleton;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The API calls of the presenters and of MyListUtils. Each reply body is parsed here, with the
 * model classes' deserializer helpers registered, into the types the callers take.
 */
public class ApiRepository {
    /**
     * Kind values passed to the my list endpoints: every program call sends KIND_PROGRAM and every
     * NOA call sends KIND_NOA, so one set of client methods serves both lists.
     */
    static final String KIND_PROGRAM = "program";
    static final String KIND_NOA = "noa";

    private static final LogCategory log = new LogCategory("ApiRepository");

    private final SolvolorHttpClient client;
    /**
     * Built once per repository with the deserializer helpers; the token exchange builds its own
     * Gson instead.
     */
    private final Gson gson;

    public ApiRepository(SolvolorHttpClient client) {
        this.client = client;
        // Gson applies a registered adapter wherever that type occurs in a parsed tree, so a
        // Stations value nested deep in a reply, not only at its root, goes through its helper.
        // Types without an entry here use Gson's reflective mapping.
        this.gson = new GsonBuilder()
                .registerTypeAdapter(Stations.class, new StationDeserializerHelper())
                .registerTypeAdapter(Programs.class, new ProgramDeserializerHelper())
                .registerTypeAdapter(Program.ProgramGenre.class, new ProgramGenreDeserializerHelper())
                .registerTypeAdapter(Informations.class, new TopicInfoDeserializerHelper())
                .registerTypeAdapter(jp.solvolor.player.model.topic.BannerItems.class, new BannerItemDeserializerHelper())
                .create();
    }

    /**
     * Reads the whole body through its character stream into type. The finally block closes the
     * body whether Gson succeeds or throws, and any exception then reaches the Observable as an
     * error. The result may be null, so callers check it.
     */
    private <T> T parse(ResponseBody body, Type type) throws IOException {
        try {
            return gson.fromJson(body.charStream(), type);
        } finally {
            body.close();
        }
    }

    /**
     * A null reply, or a reply without its solvolor member, becomes an empty SolvolorObject, so
     * the station and ttl callers can read it without null checks.
     */
    private SolvolorObject solvolor(ResponseBody body) throws IOException {
        BaseResponse response = parse(body, BaseResponse.class);
        return response == null || response.getSolvolor() == null ? new SolvolorObject() : response.getSolvolor();
    }

    private List<Station> stations(ResponseBody body) throws IOException {
        return stationsOf(solvolor(body));
    }

    /**
     * Public so callers holding a SolvolorObject can reuse it. A reply without stations or without
     * a station list gives a new empty list; otherwise the reply's list is returned.
     */
    public static List<Station> stationsOf(SolvolorObject solvolor) {
        if (solvolor.getStations() == null || solvolor.getStations().getStationList() == null) {
            return new ArrayList<>();
        }
        return solvolor.getStations().getStationList();
    }

    /** The programs of every station of the reply, in order. */
    public static List<Program> programsOf(SolvolorObject solvolor) {
        // Flattens station by station. With two stations holding 3 and 2 programs, the result has
        // 5, with the first station's 3 first. A station with no programs or no program list adds
        // nothing.
        List<Program> programs = new ArrayList<>();
        for (Station station : stationsOf(solvolor)) {
            if (station.getPrograms() != null && station.getPrograms().getProgramList() != null) {
                programs.addAll(station.getPrograms().getProgramList());
            }
        }
        return programs;
    }

    /**
     * Authorization value for the token calls: an access token abc becomes Bearer abc.
     */
    private static String bearer(String accessToken) {
        return "Bearer " + accessToken;
    }

    // stations and programs

    public Observable<List<Station>> getStationListArea(String areaId) {
        return client.getStationListArea(areaId).map(this::stations);
    }

    public Observable<List<Station>> getLiveProgram(String areaId) {
        return client.getLiveProgram(areaId).map(this::stations);
    }

    /** The refresh period (ttl, seconds) of the live program list. */
    public Observable<Long> getLiveTimer(String areaId) {
        // Makes its own live program request and keeps only the ttl of the solvolor object; a
        // missing solvolor member gives the empty object's ttl.
        return client.getLiveProgram(areaId).map(body -> solvolor(body).getTtl());
    }

    public Observable<List<Station>> getAllStations() {
        // Passes the literal all as the area id to the same endpoint as getStationListArea.
        return client.getStationListArea("all").map(this::stations);
    }

    public Observable<LocalStations> getLocalStation(String areaId, int type) {
        return client.getLocalStation(areaId, type).map(body -> parse(body, LocalStations.class));
    }

    /** A station's programs of one broadcast day (date is yyyyMMdd), with the reply's ttl. */
    public Observable<SolvolorObject> getProgramGuide(String stationId, String date) {
        // Returns the whole solvolor object rather than a list, so the caller also gets the ttl;
        // getStationProgramListByDate flattens the same reply.
        return client.getStationProgramListByDate(stationId, date).map(this::solvolor);
    }

    public Observable<List<Program>> getStationProgramListByDate(String stationId, String date) {
        return getProgramGuide(stationId, date).map(ApiRepository::programsOf);
    }

    public Observable<PopularProgramResponse> getPopularPrograms(String areaId) {
        // Both popular calls use one client method: this one passes a null type, and
        // getStationListPopular passes the caller's type.
        return client.getPopularPrograms(areaId, null).map(body -> parse(body, PopularProgramResponse.class));
    }

    public Observable<PopularProgramResponse> getStationListPopular(String type, String areaId) {
        return client.getPopularPrograms(areaId, type).map(body -> parse(body, PopularProgramResponse.class));
    }

    public Observable<UserRecommendResponse> getUserRecommend(String userId) {
        return client.getUserRecommend(userId).map(body -> parse(body, UserRecommendResponse.class));
    }

    public Observable<UserRecommendResponse> getStationRecommendUserByTime(String stationId, String ft) {
        return client.getStationRecommendUserByTime(stationId, ft).map(body -> parse(body, UserRecommendResponse.class));
    }

    public Observable<GenreList> getGenreList() {
        return client.getGenreList().map(body -> parse(body, GenreList.class));
    }

    public Observable<GenreStationList> getGenreSuggestProgram(String regionId, List<String> genreIds) {
        // Genre ids go as one comma-joined value: [1, 5] becomes 1,5, and an empty list becomes an
        // empty string.
        return client.getGenreSuggestProgram(regionId, TextUtils.join(",", genreIds)).map(body -> parse(body, GenreStationList.class));
    }

    // news, topics, songs

    public Observable<SolvolorNewsResponse> getSolvolorNews() {
        return client.getSolvolorNews().map(body -> parse(body, SolvolorNewsResponse.class));
    }

    public Observable<SolvolorNewsResponse> getStationSolvolorNews(String stationId) {
        return client.getStationSolvolorNews(stationId).map(body -> parse(body, SolvolorNewsResponse.class));
    }

    /**
     * A topic reply's body; its Last-Modified header is kept in TopicSingleton under key, so that
     * a changed topic can be told from the stored one.
     */
    private ResponseBody topic(Response<ResponseBody> response, String key) throws HttpException {
        // A non-2xx reply throws HttpException, which the map step turns into an onError; the
        // header is read only from a successful reply.
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }
        // Without a Last-Modified header, the value stored earlier under this key stays as it was.
        String lastModified = response.headers().get("Last-Modified");
        if (lastModified != null) {
            TopicSingleton.getInstance().getLassModifiedMap().put(key, lastModified);
        }
        return response.body();
    }

    public Observable<List<CampaignItem>> getTopicCampaign() {
        return client.getTopicCampaign().map(response -> {
            // topic runs before parse, so the header is stored even when the body then fails to
            // parse.
            CampaignResponse campaign = parse(topic(response, TopicSingleton.KEY_CAMPAIGN), CampaignResponse.class);
            if (campaign == null || campaign.getFeed() == null || campaign.getFeed().getItemList() == null) {
                return new ArrayList<>();
            }
            return campaign.getFeed().getItemList();
        });
    }

    public Observable<List<Info>> getTopicInformation() {
        return client.getTopicInformation().map(response -> {
            InformationResponse information = parse(topic(response, TopicSingleton.KEY_INFO), InformationResponse.class);
            // A missing reply or informations level gives null here, which the next line turns
            // into an empty list.
            List<Info> list = information == null || information.getInformations() == null ? null : information.getInformations().getInfoList();
            return list == null ? new ArrayList<>() : list;
        });
    }

    public Observable<List<BannerItem>> getTopicBanner() {
        return client.getTopicBanner().map(response -> {
            BannerResponse banner = parse(topic(response, TopicSingleton.KEY_BANNER), BannerResponse.class);
            // Only the feed and items levels are checked; the list under items is returned as
            // parsed.
            if (banner == null || banner.getFeed() == null || banner.getFeed().getItems() == null) {
                return new ArrayList<>();
            }
            return banner.getFeed().getItems().getItemList();
        });
    }

    public Observable<List<ArtistTicketExists>> getArtistTicketExists(String stationId, String ft, String to) {
        // The anonymous TypeToken subclass keeps the element type List<ArtistTicketExists>, which
        // a plain Class object cannot carry, so Gson builds typed elements.
        return client.getArtistTicketExists(stationId, ft, to).map(body -> parse(body, new TypeToken<List<ArtistTicketExists>>() {}.getType()));
    }

    public Observable<List<ArtistGoods>> getArtistGoods(String stationId, String ft, String to) {
        return client.getArtistGoods(stationId, ft, to).map(body -> parse(body, new TypeToken<List<ArtistGoods>>() {}.getType()));
    }

    // search

    public Observable<SolvolorProgram.SearchList> searchPrograms(HashMap<String, String> query) {
        return client.searchPrograms(query).map(body -> {
            try {
                // The raw bytes go to SolvolorProgram's own search parser with this class's log
                // category, not to the Gson instance. The body is closed afterwards even if
                // parsing throws.
                return SolvolorProgram.parseSearchResult(body.bytes(), log);
            } finally {
                body.close();
            }
        });
    }

    public Observable<List<String>> getSearchHotWord() {
        return client.getSearchHotWord().map(body -> {
            // The root must be a JSON object; any other root makes getAsJsonObject throw, which
            // ends the stream with an error.
            JsonObject root = JsonParser.parseString(body.string()).getAsJsonObject();
            List<String> words = new ArrayList<>();
            JsonArray array = root.getAsJsonArray("hotwords");
            // A reply without hotwords gives an empty list. Each element is read as a string, so
            // {"hotwords":["a","b"]} gives a and b.
            if (array != null) {
                for (JsonElement e : array) {
                    words.add(e.getAsString());
                }
            }
            return words;
        });
    }

    // session and account

    public Observable<OIDCToken> exchangeSolvolorSession(Object requestBody) {
        // The token reply has the OAuth names (access_token, id_token, expires_in...).
        Gson tokenGson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        // tokenGson is built on each call and maps camelCase fields to underscored names, so a
        // field named accessToken reads access_token. It has none of the shared instance's
        // helpers.
        return client.exchangeSolvolorSession(requestBody).map(body -> {
            try {
                return tokenGson.fromJson(body.charStream(), OIDCToken.class);
            } finally {
                body.close();
            }
        });
    }

    public Observable<ResponseBody> postLogout(String accessToken) {
        // The logout and unlink replies are handed back unread, as raw bodies.
        return client.postLogout(bearer(accessToken));
    }

    /** The lodging reply: nonce, state and prepared_transaction_code, by name. */
    public Observable<Map<String, String>> getLodging(String accessToken, String provider, boolean isInterimTrial, String senderInfo) {
        // Decoded as a plain string map, so each member of the reply is looked up by its JSON
        // name.
        return client.getLodging(bearer(accessToken), provider, isInterimTrial, senderInfo)
                .map(body -> parse(body, new TypeToken<Map<String, String>>() {}.getType()));
    }

    public Observable<ResponseBody> unLinkSNS(String accessToken, String provider) {
        return client.unLinkSNS(bearer(accessToken), provider);
    }

    public Observable<ProductsIdsResponse> getProductIds() {
        return client.getProductIds().map(body -> parse(body, ProductsIdsResponse.class));
    }

    public Observable<LoginAPIResponse> loginWithReceipt(String accessToken, Map<String, String> receipt) {
        return client.loginWithReceipt(bearer(accessToken), receipt).map(body -> {
            try {
                // The whole body is read as text for LoginAPIResponse's own decoder; the finally
                // block closes it either way.
                return LoginAPIResponse.decodeJSON(body.string());
            } finally {
                body.close();
            }
        });
    }

    // my list

    public Observable<MyListProgramOwnerDTO> getMyListProgram(String token) {
        return client.getMyList(token, KIND_PROGRAM).map(body -> parse(body, MyListProgramOwnerDTO.class));
    }

    public Observable<MyListNoaOwnerDTO> getMyListNoa(String token) {
        return client.getMyList(token, KIND_NOA).map(body -> parse(body, MyListNoaOwnerDTO.class));
    }

    /**
     * Shared tail of every my list post and delete: each reply body is parsed into MyListApiResDTO
     * with its version and added_at.
     */
    private Observable<MyListApiResDTO> res(Observable<ResponseBody> call) {
        return call.map(body -> parse(body, MyListApiResDTO.class));
    }

    /**
     * Copies a stored NOA entry into the request body shape; with no noa part, only the key is
     * set. Names differ between the two: imageURL goes to imgUrl, and timestamp goes to
     * setTimestmp.
     */
    private BodyMyListNoa noaBody(MyListNoaDTO dto) {
        BodyMyListNoa body = new BodyMyListNoa();
        body.setKey(dto.getKey());
        MyListAPINoaDTO noa = dto.getNoa();
        if (noa != null) {
            BodyMyListNoa.BodyNoa inner = new BodyMyListNoa.BodyNoa();
            inner.setItemId(noa.getItemId());
            inner.setTitle(noa.getTitle());
            inner.setArtist(noa.getArtist());
            inner.setImgUrl(noa.getImageURL());
            inner.setTimestmp(noa.getTimestamp());
            inner.setAmazon(noa.getAmazon());
            inner.setRecochoku(noa.getRecochoku());
            inner.setProgramTitle(noa.getProgramTitle());
            body.setNoa(inner);
        }
        return body;
    }

    public Observable<MyListApiResDTO> postMyListProgram(String token, String listId, MyListProgramDTO dto) {
        // Program entries are sent as the DTO itself, while NOA entries go through noaBody first.
        return res(client.postMyList(token, KIND_PROGRAM, listId, dto));
    }

    public Observable<MyListApiResDTO> deleteMyListProgram(String token, String listId, String key) {
        return res(client.deleteMyList(token, KIND_PROGRAM, listId, key));
    }

    public Observable<MyListApiResDTO> postLocalMyListProgram(String token, String deviceId, String listId, MyListProgramDTO dto) {
        return res(client.postLocalMyList(token, deviceId, KIND_PROGRAM, listId, dto));
    }

    public Observable<MyListApiResDTO> deleteLocalMyListProgram(String token, String deviceId, String listId, MyListProgramDTO dto) {
        // Takes the whole DTO but sends only its key, as deleteMyListNoa does.
        return res(client.deleteLocalMyList(token, deviceId, KIND_PROGRAM, listId, dto.getKey()));
    }

    public Observable<MyListApiResDTO> allDeleteLocalMyListProgram(String token, String deviceId, String listId) {
        // Sends no entry key, only the device and list ids.
        return res(client.allDeleteLocalMyList(token, deviceId, KIND_PROGRAM, listId));
    }

    public Observable<MyListApiResDTO> postMyListNoa(String token, String listId, MyListNoaDTO dto) {
        return res(client.postMyList(token, KIND_NOA, listId, noaBody(dto)));
    }

    public Observable<MyListApiResDTO> deleteMyListNoa(String token, String listId, MyListNoaDTO dto) {
        return res(client.deleteMyList(token, KIND_NOA, listId, dto.getKey()));
    }

    public Observable<MyListApiResDTO> postLocalMyListNoa(String token, String deviceId, String listId, MyListNoaDTO dto) {
        return res(client.postLocalMyList(token, deviceId, KIND_NOA, listId, noaBody(dto)));
    }

    public Observable<MyListApiResDTO> deleteLocalMyListNoa(String token, String deviceId, String listId, MyListNoaDTO dto) {
        return res(client.deleteLocalMyList(token, deviceId, KIND_NOA, listId, dto.getKey()));
    }

    public Observable<MyListApiResDTO> allDeleteLocalMyListNoa(String token, String deviceId, String listId) {
        return res(client.allDeleteLocalMyList(token, deviceId, KIND_NOA, listId));
    }
}
