/*
 * Declares each endpoint as an HTTP method plus a path with no leading slash, resolved under the
 * base URL. Braces are filled from @Path arguments, @Query and @FieldMap values go into the URL or
 * a form body, and @Body objects are written by the Gson converter. Most calls emit the body
 * alone; the three topic calls emit the whole Response.
 */
package jp.solvolor.network;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's API over Retrofit (built in NetworkModule). Replies come back as raw bodies: the
 * ApiRepository parses them with the deserializer helpers of the model classes.
 */
public interface SolvolorHttpClient {

    /**
     * Header of the my-list calls; Retrofit sends the token string unchanged and leaves the header
     * out when it is null.
     */
    String HEADER_AUTH_TOKEN = "X-Solvolor-AuthToken";
    /**
     * Header of logout, lodging, SNS unlink and receipt login; the bearer string is sent as given,
     * so any scheme prefix must already be in it.
     */
    String HEADER_AUTHORIZATION = "Authorization";

    // stations and programs
    @GET("station/list/{area_id}")
    Observable<ResponseBody> getStationListArea(@Path("area_id") String areaId);

    /**
     * type is an int query, so getLocalStation("A1", 2) requests station/local/A1?type=2.
     */
    @GET("station/local/{area_id}")
    Observable<ResponseBody> getLocalStation(@Path("area_id") String areaId, @Query("type") int type);

    @GET("program/now/{area_id}")
    Observable<ResponseBody> getLiveProgram(@Path("area_id") String areaId);

    @GET("program/date/{date}/{station_id}")
    Observable<ResponseBody> getStationProgramListByDate(@Path("station_id") String stationId, @Path("date") String date);

    @GET("program/popular/{area_id}")
    Observable<ResponseBody> getPopularPrograms(@Path("area_id") String areaId, @Query("type") String type);

    @GET("recommend/user/{user_id}")
    Observable<ResponseBody> getUserRecommend(@Path("user_id") String userId);

    /**
     * Path values are URL-encoded, so a "/" inside ft becomes %2F and does not add a segment.
     */
    @GET("recommend/station/{station_id}/{ft}")
    Observable<ResponseBody> getStationRecommendUserByTime(@Path("station_id") String stationId, @Path("ft") String ft);

    @GET("genre/list")
    Observable<ResponseBody> getGenreList();

    /**
     * All genre ids travel as one genre_id value; Retrofit does not split the string, and a null
     * genreIds drops the parameter.
     */
    @GET("genre/suggest/{region_id}")
    Observable<ResponseBody> getGenreSuggestProgram(@Path("region_id") String regionId, @Query("genre_id") String genreIds);

    // news, topics, songs
    @GET("news/list")
    Observable<ResponseBody> getSolvolorNews();

    @GET("news/station/{station_id}")
    Observable<ResponseBody> getStationSolvolorNews(@Path("station_id") String stationId);

    /**
     * With Response<ResponseBody>, a non-2xx status still arrives through onNext with its code,
     * whereas calls returning a plain ResponseBody signal it as an HttpException through onError.
     */
    @GET("topic/campaign")
    Observable<Response<ResponseBody>> getTopicCampaign();

    @GET("topic/information")
    Observable<Response<ResponseBody>> getTopicInformation();

    @GET("topic/banner")
    Observable<Response<ResponseBody>> getTopicBanner();

    /**
     * ft and to are query parameters here, unlike getStationRecommendUserByTime, where ft is a
     * path segment.
     */
    @GET("artist/ticket/{station_id}")
    Observable<ResponseBody> getArtistTicketExists(@Path("station_id") String stationId, @Query("ft") String ft, @Query("to") String to);

    @GET("artist/goods/{station_id}")
    Observable<ResponseBody> getArtistGoods(@Path("station_id") String stationId, @Query("ft") String ft, @Query("to") String to);

    // search
    @FormUrlEncoded
    @POST("search")
    Observable<ResponseBody> searchPrograms(@FieldMap Map<String, String> query);

    @GET("search/hotword")
    Observable<ResponseBody> getSearchHotWord();

    // session and account
    @POST("session/exchange")
    Observable<ResponseBody> exchangeSolvolorSession(@Body Object body);

    @POST("session/logout")
    Observable<ResponseBody> postLogout(@Header(HEADER_AUTHORIZATION) String bearer);

    /**
     * isInterimTrial is sent as the text true or false in the interim_trial query.
     */
    @GET("session/lodging")
    Observable<ResponseBody> getLodging(@Header(HEADER_AUTHORIZATION) String bearer, @Query("provider") String provider, @Query("interim_trial") boolean isInterimTrial, @Query("sender") String senderInfo);

    @DELETE("session/sns/{provider}")
    Observable<ResponseBody> unLinkSNS(@Header(HEADER_AUTHORIZATION) String bearer, @Path("provider") String provider);

    @GET("iap/products")
    Observable<ResponseBody> getProductIds();

    /**
     * Each map entry becomes a form field; Retrofit rejects a null key or value in the map with an
     * IllegalArgumentException.
     */
    @FormUrlEncoded
    @POST("iap/login")
    Observable<ResponseBody> loginWithReceipt(@Header(HEADER_AUTHORIZATION) String bearer, @FieldMap Map<String, String> receipt);

    // my list: programs and on-air songs, on the account (mylist/) and per device (mylist/local/)
    @GET("mylist/{kind}")
    Observable<ResponseBody> getMyList(@Header(HEADER_AUTH_TOKEN) String token, @Path("kind") String kind);

    /**
     * PUT whose body object is written as JSON by the Gson converter that NetworkModule registers.
     */
    @PUT("mylist/{kind}/{list_id}")
    Observable<ResponseBody> postMyList(@Header(HEADER_AUTH_TOKEN) String token, @Path("kind") String kind, @Path("list_id") String listId, @Body Object body);

    @DELETE("mylist/{kind}/{list_id}/{key}")
    Observable<ResponseBody> deleteMyList(@Header(HEADER_AUTH_TOKEN) String token, @Path("kind") String kind, @Path("list_id") String listId, @Path("key") String key);

    @PUT("mylist/local/{device_id}/{kind}/{list_id}")
    Observable<ResponseBody> postLocalMyList(@Header(HEADER_AUTH_TOKEN) String token, @Path("device_id") String deviceId, @Path("kind") String kind, @Path("list_id") String listId, @Body Object body);

    @HTTP(method = "DELETE", path = "mylist/local/{device_id}/{kind}/{list_id}/{key}")
    Observable<ResponseBody> deleteLocalMyList(@Header(HEADER_AUTH_TOKEN) String token, @Path("device_id") String deviceId, @Path("kind") String kind, @Path("list_id") String listId, @Path("key") String key);

    /**
     * Leaves out key, so the DELETE names the whole list of that device and kind.
     */
    @DELETE("mylist/local/{device_id}/{kind}/{list_id}")
    Observable<ResponseBody> allDeleteLocalMyList(@Header(HEADER_AUTH_TOKEN) String token, @Path("device_id") String deviceId, @Path("kind") String kind, @Path("list_id") String listId);
}
