// Stand-in for the guide SDK's missing cache-server interface (Retrofit): plain GET/HEAD of the full
// URLs the API hands out.
package jp.co.dalratix.omotenashiguidelib.service;

import android.net.Uri;

import com.fasterxml.jackson.databind.JsonNode;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface CacheService {
    @Streaming
    @GET
    Call<ResponseBody> download(@Url Uri url);

    @GET
    Call<ResponseBody> get(@Url Uri url);

    @GET
    Call<JsonNode> fetchResource(@Url Uri url);

    @HEAD
    Call<Void> head(@Url Uri url);
}
