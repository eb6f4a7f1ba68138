/*
 * Declares a Retrofit endpoint that posts form-encoded fields and returns a Call the caller must
 * execute or enqueue to get a ResponseBody.
 */
package jp.valnerio.worker.api.content

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface NotifiedContentService {
    /**
     * Retrofit leaves null fields out of the form, so with the defaults the request carries no
     * from or to field.
     */
    @FormUrlEncoded
    @POST("/bbsdkapi/v1/get_notified_contents")
    fun getNotifiedContents(
            @Field("key") key: String,
            @Field("userdevice_id") userDeviceId: Long,
            @Field("send_category") sendCategory: Int,
            @Field("page") page: Int,
            @Field("page_size") pageSize: Int,
            @Field("from") from: String? = null,
            @Field("to") to: String? = null
            ): Call<ResponseBody>
}
