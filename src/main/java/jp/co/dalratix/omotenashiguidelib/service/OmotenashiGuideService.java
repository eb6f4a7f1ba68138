/*
 * Wraps the library's HTTP traffic in two Retrofit clients. One is built on the service base URL
 * and carries an AuthInterceptor for the API calls. The other is built on the cache base URL
 * without that interceptor and is used for downloads, HEAD checks and JSON resources. Most
 * synchronous methods run their call on the calling thread and unwrap the reply through
 * getResultOrThrowFromResponse and then getSuccessfulResultOrThrow; each turns failure into null,
 * false or an exception depending on the method. asyncDownload instead enqueues the call and
 * reports through a callback. Downloaded bodies are saved by StreamFileSaver under a name derived
 * from the URI path.
 */
package jp.co.dalratix.omotenashiguidelib.service;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jp.co.dalratix.omotenashiguidelib.AppSettings;
import jp.co.dalratix.omotenashiguidelib.Logger2;
import jp.co.dalratix.omotenashiguidelib.OmotenashiGuide;
import jp.co.dalratix.omotenashiguidelib.TriggerCode;
import jp.co.dalratix.omotenashiguidelib.assets.OnDemandSyncOperation;
import jp.co.dalratix.omotenashiguidelib.assets.SnapshotSyncOperation;
import jp.co.dalratix.omotenashiguidelib.assets.SyncOperation;
import jp.co.dalratix.omotenashiguidelib.assets.UpdateFileSyncOperation;
import jp.co.dalratix.omotenashiguidelib.versions.GroupVersion;
import jp.co.dalratix.omotenashiguidelib.versions.ResourceVersion;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.NearSpotDecorator;
import jp.co.dalratix.omotenashiguidelib.utils.StreamFileSaver;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class OmotenashiGuideService {

    /**
     * Batch limit for on-demand requests: divideResourceList cuts the resource list into groups of
     * at most this many, so 23 resources go out as three requests of 10, 10 and 3.
     */
    private static final int MAX_ON_DEMAND_RESOURCE_SIZE = 10;

    /**
     * API client on serviceBaseUrl with AuthInterceptor; used for heartbeat, sync, on-demand,
     * time, spot, broadcast and log upload calls.
     */
    private final ApiService apiService;
    /**
     * Client on cacheBaseUrl without the auth interceptor; used for file downloads, asset and JSON
     * resource fetches and the Last-Modified HEAD check.
     */
    private final CacheService cacheService;
    /**
     * Passed to StreamFileSaver.save when asyncDownload and download write a body to local
     * storage.
     */
    private final Context context;

    public OmotenashiGuideService(
            Context context,
            String serviceBaseUrl,
            String cacheBaseUrl,
            AppSettings appSettings,
            String appId,
            String secretKey) {

        // Each client gets its own builder so that the interceptor added here is attached to the
        // API client only and never to the cache client.
        OkHttpClient.Builder builder = createOkHttpClientBuilder();
        builder.addInterceptor(new AuthInterceptor(appId, secretKey, serviceBaseUrl));

        // Both clients decode JSON with the shared OmotenashiGuide.objectMapper, so annotated
        // types such as OnDemandResult map the same way on either host.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serviceBaseUrl)
                .addConverterFactory(JacksonConverterFactory.create(OmotenashiGuide.objectMapper))
                .client(builder.build())
                .build();
        this.apiService = retrofit.create(ApiService.class);

        OkHttpClient.Builder builder2 = createOkHttpClientBuilder();

        Retrofit saasRetrofit = new Retrofit.Builder()
                .baseUrl(cacheBaseUrl)
                .addConverterFactory(JacksonConverterFactory.create(OmotenashiGuide.objectMapper))
                .client(builder2.build())
                .build();
        this.cacheService = saasRetrofit.create(CacheService.class);

        this.context = context;
    }

    /**
     * Returns a new builder each call; below Lollipop it restricts connections to the MODERN_TLS
     * spec and installs TlsSocketFactory with the platform default trust manager.
     */
    private OkHttpClient.Builder createOkHttpClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Enable TLS 1.1/1.2 on pre-Lollipop devices
                builder.connectionSpecs(Collections.singletonList(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .build()))
                        .sslSocketFactory(new TlsSocketFactory(), getTrustManager());
            } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
                // Only the three checked exceptions are caught, so a setup failure is logged and
                // the builder is returned with default TLS settings; an IllegalStateException from
                // getTrustManager is not caught here and leaves the constructor.
                Logger2.error(e);
            }
        }
        return builder;
    }

    /**
     * 重複の可能性が低いファイル名のみ作成する
     *
     * @param uri Uri
     * @return Fileに使用可能な文字列
     */
    private String createTempFileName(Uri uri) {
        // Only path segments are used, so host and query are ignored: a path of /a/b.zip gives
        // "temp_a_b.zip", and URIs that differ only in host or query map to the same name.
        List<String> split = uri.getPathSegments();
        StringBuilder sb = new StringBuilder();
        sb.append("temp");
        for (String segment : split) {
            sb.append("_").append(segment);
        }
        Logger2.debug("createTempFileName: " + sb);
        return sb.toString();
    }

    private ArrayList<ArrayList<OnDemandParams.Resource>> divideResourceList(ArrayList<OnDemandParams.Resource> inputList) {
        final int MAX = MAX_ON_DEMAND_RESOURCE_SIZE;
        // Ceiling of size divided by MAX: 23 gives (22)/10+1 = 3 batches, 10 gives 9/10+1 = 1. An
        // empty list would still give one empty batch, which is why the on-demand caller returns
        // before calling this.
        final int divideCount = (inputList.size() - 1) / MAX + 1;

        ArrayList<ArrayList<OnDemandParams.Resource>> results = new ArrayList<>();
        for (int n = 0; n < divideCount; n++) {
            ArrayList<OnDemandParams.Resource> nThList = new ArrayList<>();
            int startIndex = n * MAX;
            // Math.min clamps the last batch, so with 23 items the third batch covers indexes 20
            // to 22; addAll copies the view into a separate list.
            nThList.addAll(inputList.subList(startIndex, Math.min(startIndex + MAX, inputList.size())));
            results.add(nThList);
        }

        return results;
    }

    /**
     * Retrofit leaves body() null on a non-2xx status, so this turns both an error status and an
     * empty body into ServiceErrorException and lets callers chain getSuccessfulResultOrThrow
     * without a null check.
     */
    private <T> T getResultOrThrowFromResponse(Response<T> response) throws ServiceErrorException {
        T res = response.body();
        if (res == null) {
            throw new ServiceErrorException();
        }
        return res;
    }

    /**
     * Returns an X509 trust manager for the platform's default TLS configuration.
     */
    private X509TrustManager getTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        // Initializing with a null KeyStore makes the factory use the platform's default trusted
        // certificates.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        TrustManager[] trustManagers = factory.getTrustManagers();
        // OkHttp's sslSocketFactory overload needs exactly one X509TrustManager, so any other
        // shape of result is rejected rather than guessed at.
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:"
                    + Arrays.toString(trustManagers));
        }
        return (X509TrustManager) trustManagers[0];
    }

    /**
     * The callback receives null for every failure path of asyncDownload, so callers test the Uri
     * for null instead of catching exceptions.
     */
    public interface AsyncDownloadCallback {
        /**
         * ダウンロードの完了時に呼ばれるコールバック
         *
         * @param uri 保存したファイルのUri
         */
        void onComplete(Uri uri);
    }


    /**
     * 非同期で外部リソースをファイルに保存する
     *
     * @param uri      ダウンロードするUri
     * @param callback ダウンロード完了時のコールバック
     */
    public void asyncDownload(Uri uri, AsyncDownloadCallback callback) {
        Logger2.info("asyncDownload:" + uri);

        // The callback is given null on a transport failure, a non-2xx status, a missing body or
        // any exception thrown while saving.
        cacheService.download(uri).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger2.warn("asyncDownload#onFailure:" + uri);
                callback.onComplete(null);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger2.info("asyncDownload#onResponse:" +
                        ((response != null)
                                ? ("response=" + response.toString())
                                : ("targetUrl=" + uri)));
                // All three checks are needed before reading the stream: response is tested for
                // null, and body() is null on error statuses.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    try {
                        InputStream in = response.body().byteStream();
                        String tmpFileName = createTempFileName(uri);
                        String filePath = StreamFileSaver.save(context, in, tmpFileName);
                        callback.onComplete(Uri.parse(filePath));
                        // Returning here keeps the success path from falling through to the null
                        // callback below.
                        return;
                    } catch (Exception e) {
                        Logger2.debug(e);
                    }
                }
                callback.onComplete(null);
            }
        });
    }

    /**
     * デバイスの生存通知を行う
     *
     * @return UUID
     */
    public String deviceHeartbeatSync() throws DeviceUuidGenerateException {
        try {
            // Reports the platform as "android" and returns the uuid the server assigns; every IO
            // or service failure is wrapped in DeviceUuidGenerateException so callers handle one
            // checked type.
            GetDevicesParams params = new GetDevicesParams("android");
            Response<Result<GetDevicesResult>> response = apiService.getDevices(params).execute();
            GetDevicesResult result = getResultOrThrowFromResponse(response).getSuccessfulResultOrThrow();
            return result.getUuid();
        } catch (IOException | ServiceErrorException e) {
            throw new DeviceUuidGenerateException(e);
        }
    }

    /**
     * ダウンロード
     *
     * @param targetUrl ダウンロード対象のURL
     * @return ダウンロードしたファイルのURL
     */
    public Uri download(Uri targetUrl) {
        try {
            // Unlike asyncDownload there is no explicit isSuccessful check: an error status leaves
            // body() null and the method returns null before anything is written.
            ResponseBody body = cacheService.download(targetUrl).execute().body();
            if (body == null) {
                return null;
            }
            InputStream in = body.byteStream();
            String fileName = createTempFileName(targetUrl);
            String filePath = StreamFileSaver.save(context, in, fileName);
            return Uri.parse(filePath);
        } catch (IOException e) {
            Logger2.debug(e);
        }
        return null;
    }

    /**
     * adhocデータを取得する。
     *
     * @param url     adhocデータのURL
     * @param context Context
     * @return 取得したファイル。取得できなければnullを返す。
     */
    public File getAdhocData(String url, Context context) {
        // Files are written under the context passed in, not the service's own context field,
        // which this parameter shadows.
        Uri targetUrl = Uri.parse(url);

        Response<ResponseBody> response;
        try {
            response = cacheService.get(targetUrl).execute();
        } catch (IOException e) {
            Logger2.warn("HttpRequestでエラーが発生しました");
            return null;
        }
        if (response.isSuccessful()) {
            // Every call writes to the same name under getFilesDir(), replacing the previous
            // download. The file is returned only if the write below succeeded.
            File file = new File(context.getFilesDir(), "adhoc_data.zip");
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(response.body().bytes());
            } catch (IOException e) {
                Logger2.debug(e);
                return null;
            }
            return file;
        } else {
            Logger2.warn("response is not successful");
            return null;
        }
    }

    /**
     * Assetファイルをダウンロードする
     *
     * @param url 取得先のurl
     * @return ResponseBody
     */
    public ResponseBody getAssetSync(Uri url) {
        // Only URLs whose text contains "/assets" anywhere are fetched; others are logged and give
        // null. The returned ResponseBody holds an open connection, so the caller closes it after
        // reading.
        if (url.toString().contains("/assets")) {
            try {
                return cacheService.get(url).execute().body();
            } catch (IOException e) {
                Logger2.warn("Assetファイルのダウンロードに失敗しました。 Uri:" + url.toString());
                return null;
            }
        } else {
            Logger2.warn("不適切なURIです。 Uri:" + url.toString());
            return null;
        }
    }

    public GetAdHocSpotsResult getLastAdHocSpotSync(List<String> mpcLanguages, String uuid, Integer spotId) throws ServiceErrorException {
        try {
            // toArray runs before the checks, so mpcLanguages is read even when neither id is
            // given.
            String[] languageArray = mpcLanguages.toArray(new String[0]);
            // uuid takes precedence over spotId; when both are null no request is sent and
            // ServiceErrorException is thrown.
            if (uuid != null) {
                Response<Result<GetAdHocSpotsResult>> response = apiService.getLastAdHocSpots(uuid, languageArray).execute();
                return getResultOrThrowFromResponse(response).getSuccessfulResultOrThrow();
            } else if (spotId != null) {
                Response<Result<GetAdHocSpotsResult>> response = apiService.getLastAdHocSpotsById(spotId, languageArray).execute();
                return getResultOrThrowFromResponse(response).getSuccessfulResultOrThrow();
            }
            throw new ServiceErrorException();
        } catch (IOException e) {
            throw new ServiceErrorException(e);
        }
    }

    public GetBroadCastResult getLastBroadcastSync(List<String> mpcLanguages, String uuid, Integer spotId) throws ServiceErrorException {
        try {
            // Same selection as getLastAdHocSpotSync: uuid first, then spotId, otherwise
            // ServiceErrorException without a request.
            String[] languageArray = mpcLanguages.toArray(new String[0]);
            if (uuid != null) {
                Response<Result<GetBroadCastResult>> response = apiService.getLastBroadcasts(uuid, languageArray).execute();
                return getResultOrThrowFromResponse(response).getSuccessfulResultOrThrow();
            } else if (spotId != null) {
                Response<Result<GetBroadCastResult>> response = apiService.getLastBroadcastsById(spotId, languageArray).execute();
                return getResultOrThrowFromResponse(response).getSuccessfulResultOrThrow();
            }
            throw new ServiceErrorException();
        } catch (IOException e) {
            throw new ServiceErrorException(e);
        }
    }

    public List<NearSpotDecorator> getNearSpotsSync(
            int distance,
            double latitude,
            double longitude,
            String language
    ) {
        // Failures are logged and turned into null, so a null return means the request failed
        // while an empty list means no spots were found.
        try {
            Response<Result<GetSpotlistResult>> response = apiService.getNearSpots(distance, latitude, longitude, language).execute();
            return getResultOrThrowFromResponse(response).getSuccessfulResultOrThrow().getSpots();
        } catch (ServiceErrorException | IOException e) {
            Logger2.debug(e);
        }
        return null;
    }

    public JsonNode getResourceSync(Uri url) throws ServiceErrorException {
        try {
            // Unlike the other fetchers this one throws, so a missing body and an IO error both
            // surface as ServiceErrorException.
            Response<JsonNode> response = cacheService.fetchResource(url).execute();
            return getResultOrThrowFromResponse(response);
        } catch (IOException e) {
            throw new ServiceErrorException(e);
        }
    }


    /**
     * /sync の同期呼び出し
     *
     * @param groupId       GroupId
     * @param isForceUpdate trueの場合、ローカルキャッシュに保存されているバージョン情報を無視する
     * @return sync APIのレスポンス
     */
    public Pair<Result<List<SyncOperation>>, AppConfig> getResourcesSync(
            String groupId,
            boolean isForceUpdate) {
        try {
            List<String> groupIdList = Collections.singletonList(groupId);

            // The current GroupVersion entries are sent so the server can reply with changes
            // relative to them.
            List<SyncParams.Version> versionList = SyncParams.getVersionList(
                    GroupVersion.get());
            if (!groupId.equals(AppSettings.getInstance().getGroupId()) || isForceUpdate) {
                // 他のグループから切り替えた場合と強制更新の場合は、
                // バージョン情報を空にしてリクエストする
                versionList.clear();
            }
            final SyncParams params = new SyncParams(groupIdList, versionList);
            final Response<Result<SyncResult>> response = apiService.sync(params)
                    .execute();
            final Result<SyncResult> result = getResultOrThrowFromResponse(response);

            final List<SyncOperation> syncOperations = new ArrayList<>();
            final SyncResult successfulResult = result.getSuccessfulResultOrThrow();

            // The snapshot operation, when present, is placed before the per-file updates, and the
            // returned list keeps that order.
            final SyncResult.Snapshot snapshot = successfulResult.getSnapshot();
            if (snapshot != null) {
                syncOperations.add(new SnapshotSyncOperation(snapshot.getUrl(), snapshot.getSize()));
            }

            if (successfulResult.getFiles() != null) {
                for (SyncResult.File file : successfulResult.getFiles()) {
                    syncOperations.add(
                            new UpdateFileSyncOperation(file.getUrl(), file.getSize()));
                }
            }

            // The Result keeps the server's resultAt and success flag but carries the operation
            // list as payload; the AppConfig travels as the Pair's second element.
            return Pair.create(new Result<>(result.getResultAt(), result.isSuccess(), syncOperations), successfulResult.getAppConfig());
        } catch (IOException | ServiceErrorException e) {
            Logger2.debug(e);
        }
        // Reached after any IO or service error, so null stands for every failure without saying
        // which step failed.
        return null;
    }


    /**
     * on demand取得の同期呼び出し
     *
     * @param triggerCode     トリガーコード
     * @param uuidTimestampMap 取得するリソースのuuidのセット
     * @return on demandのレスポンス
     */
    public List<SyncOperation> getResourcesSync(
            TriggerCode triggerCode,
            LinkedHashSet<String> uuidTimestampMap) {
        try {

            // A trigger entry carries only the encrypted code and is placed first; each uuid entry
            // carries the uuid plus the local timestamp as "since", or null when no local version
            // exists.
            final ArrayList<OnDemandParams.Resource> resourceArrayList = new ArrayList<>();
            if (triggerCode != null) {
                String encryptedTriggerCode = triggerCode.getEncryptedTriggerCode();
                resourceArrayList.add(new OnDemandParams.Resource(null, encryptedTriggerCode, null));
            }
            if (uuidTimestampMap != null) {
                for (String uuid : uuidTimestampMap) {
                    ResourceVersion resourceVersion = ResourceVersion.fromUuid(uuid);
                    String timeStamp = resourceVersion == null ? null : resourceVersion.getTimestamp();

                    resourceArrayList.add(new OnDemandParams.Resource(uuid, null, timeStamp));
                }
            }

            // on-demandの取得が必要なアイテムが0の場合は何もせずに終了する
            if (resourceArrayList.isEmpty()) {
                return null;
            }

            // Batches go out one after another; if any batch fails, operations gathered from
            // earlier batches are dropped and null is returned.
            ArrayList<ArrayList<OnDemandParams.Resource>> onDemandParams = this.divideResourceList(resourceArrayList);

            List<SyncOperation> syncOperations = new ArrayList<>();

            for (ArrayList<OnDemandParams.Resource> resources : onDemandParams) {
                OnDemandParams params = new OnDemandParams(resources);
                Response<Result<OnDemandResult>> response = apiService.onDemand(params).execute();
                OnDemandResult result = getResultOrThrowFromResponse(response).getSuccessfulResultOrThrow();
                for (OnDemandResult.File file : result.getFiles()) {
                    // The timestamps are compared as Strings, so the local copy counts as current
                    // when its timestamp sorts equal to or after the server's; files with no local
                    // version are always queued.
                    ResourceVersion resourceVersion = ResourceVersion.fromUuid(file.getUuid());

                    // 既にローカルがリモートよりも新しい場合はスキップする
                    if (resourceVersion != null && resourceVersion.getTimestamp().compareTo(file.getTimestamp()) >= 0) {
                        // local is newer. skip
                    } else {
                        syncOperations.add(new OnDemandSyncOperation(file.getUrl(), file.getSize()));
                    }
                }
            }
            return syncOperations;
        } catch (IOException | ServiceErrorException e) {
            Logger2.debug(e);
        }
        return null;
    }

    /**
     * timeAPIの同期呼び出し
     *
     * @return 時刻
     */
    public Date getTimeSync() {

        Date date = null;
        try {
            // Any failure in the call or the result envelope is logged and leaves date null.
            date = getResultOrThrowFromResponse(apiService.getTime().execute()).getSuccessfulResultOrThrow().getTime();
        } catch (ServiceErrorException | IOException e) {
            Logger2.debug(e);
        }
        return date;
    }

    public Date checkLastModifiedDateForAdhocData(String url) {

        Uri targetUrl = Uri.parse(url);

        // HEAD fetches only headers through the cache client, so the archive is not downloaded
        // just to learn its age.
        Call<Void> headRequest = cacheService.head(targetUrl);
        Response<Void> response;
        try {
            response = headRequest.execute();
        } catch (IOException e) {
            Logger2.warn("HttpRequestでエラーが発生しました");
            return null;
        }

        // Headers are read without checking the status code, so any response that carries
        // Last-Modified yields a date.
        String dateString = response.headers().get("Last-Modified");
        if (dateString != null) {
            // Matches the HTTP date form with English day and month names; Locale.ENGLISH keeps
            // parsing independent of the device locale.
            SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
            try {
                return formatter.parse(dateString);
            } catch (ParseException e) {
                Logger2.debug(e);
                return null;
            }

        } else {
            Logger2.warn("レスポンスのヘッダーにLast-Modifiedがありません");
            return null;
        }
    }

    public boolean sendLogTextFile(File file) {

        // The app id goes as a text/plain part, and the file is sent as an application/zip part
        // named "log_file" under the file's own name.
        RequestBody appId = RequestBody.create(MediaType.parse("text/plain"), OmotenashiGuide.getInstance().getAppId());
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("application/zip"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("log_file", file.getName(), requestFile);

        try {
            // true is returned only when the server envelope passes getSuccessfulResultAtOrThrow;
            // transport or service errors give false.
            getResultOrThrowFromResponse(apiService.sendLog(appId, body).execute()).getSuccessfulResultAtOrThrow();
        } catch (ServiceErrorException | IOException e) {
            Logger2.debug(e);
            return false;
        }
        return true;
    }

    /**
     * Wraps the IOException or ServiceErrorException from deviceHeartbeatSync; the constructor is
     * package-private.
     */
    public static class DeviceUuidGenerateException extends Exception {

        DeviceUuidGenerateException(Exception e) {
            super(e);
        }
    }

    /**
     * Socket factory that enables TLSv1.1 and TLSv1.2 on created sockets.
     */
    private static class TlsSocketFactory extends SSLSocketFactory {
        /**
         * Socket factory of an SSLContext initialized with nulls, which selects the default key
         * managers, trust managers and random source; every createSocket override delegates to it
         * and passes the result through enableTls.
         */
        private final SSLSocketFactory delegate;

        TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            delegate = context.getSocketFactory();
        }

        /**
         * setEnabledProtocols replaces the whole enabled list, so only TLSv1.1 and TLSv1.2 stay
         * enabled; sockets that are not SSLSocket come back unchanged.
         */
        private Socket enableTls(Socket socket) {
            // SSLSocketのみがsetEnabledProtocols()を有している
            if (socket instanceof SSLSocket) {
                ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
            }
            return socket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Unconnected socket; protocols are set before the connection and handshake happen.
            return enableTls(delegate.createSocket());
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return enableTls(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress inetAddress,
                                   int localPort) throws IOException {
            return enableTls(delegate.createSocket(host, port, inetAddress, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return enableTls(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port,
                                   InetAddress inetAddress, int localPort) throws IOException {
            return enableTls(delegate.createSocket(address, port, inetAddress, localPort));
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            // Layers TLS over an existing connection, such as a proxy tunnel; autoClose decides
            // whether closing this socket closes the underlying one.
            return enableTls(delegate.createSocket(socket, host, port, autoClose));
        }

        @Override
        public String[] getDefaultCipherSuites() {
            // Cipher suites pass through unchanged; only the protocol list is altered.
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }
    }
}
