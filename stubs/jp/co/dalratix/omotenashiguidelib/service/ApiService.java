// Stand-in for the guide SDK's missing API interface (Retrofit). The real paths are not in the first
// commit; these are the stand-in server's (stubs/server/SoundUDRoutes).
package jp.co.dalratix.omotenashiguidelib.service;

import com.fasterxml.jackson.databind.JsonNode;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {
    @POST("devices")
    Call<Result<GetDevicesResult>> getDevices(@Body GetDevicesParams params);

    @POST("sync")
    Call<Result<SyncResult>> sync(@Body SyncParams params);

    @POST("on_demand")
    Call<Result<OnDemandResult>> onDemand(@Body OnDemandParams params);

    @GET("spots/near")
    Call<Result<GetSpotlistResult>> getNearSpots(@Query("distance") int distance, @Query("latitude") double latitude,
                                                @Query("longitude") double longitude, @Query("lang") String language);

    @GET("adhoc_spots/{uuid}/logs")
    Call<Result<GetAdHocSpotsResult>> getLastAdHocSpots(@Path("uuid") String uuid, @Query("languages[]") String[] languages);

    @GET("adhoc_spots/id/{id}/logs")
    Call<Result<GetAdHocSpotsResult>> getLastAdHocSpotsById(@Path("id") int id, @Query("languages[]") String[] languages);

    @GET("broadcasts/{uuid}/logs")
    Call<Result<GetBroadCastResult>> getLastBroadcasts(@Path("uuid") String uuid, @Query("languages[]") String[] languages);

    @GET("broadcasts/id/{id}/logs")
    Call<Result<GetBroadCastResult>> getLastBroadcastsById(@Path("id") int id, @Query("languages[]") String[] languages);

    @GET("time")
    Call<Result<GetTimeResult>> getTime();

    @Multipart
    @POST("logs")
    Call<Result<JsonNode>> sendLog(@Part("app_id") RequestBody appId, @Part MultipartBody.Part logFile);
}
