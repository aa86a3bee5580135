/*
 * Retrofit interface of suspending POST calls, each deserialized into its model type, so callers
 * must run them in a coroutine. Page, tab and form data go as JSON bodies, form details, splash
 * and profile as URL-encoded fields, and uploads as one multipart part. @JvmSuppressWildcards
 * keeps the map value type as plain Object for Retrofit's converters.
 */
package org.jallavex.dynamic.data

import okhttp3.MultipartBody
import org.jallavex.dynamic.components.form.JAFormObject
import org.jallavex.dynamic.components.page.PageResult
import org.jallavex.dynamic.data.model.GetTabResult
import org.jallavex.dynamic.data.model.SplashResponse
import org.jallavex.dynamic.data.model.UploadFilesResponse
import org.jallavex.dynamic.data.model.setform.SetFormResponse
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ApiService {
    @POST("getAppURL")
    suspend fun getPage(@Body params: Map<String, @JvmSuppressWildcards Any?>?): PageResult

    @POST("getTab")
    suspend fun getTab(@Body params: MutableMap<String, @JvmSuppressWildcards Any>?): GetTabResult

    @FormUrlEncoded
    @POST("formFullDetailInsert")
    suspend fun formDetails(@FieldMap params: MutableMap<String, @JvmSuppressWildcards Any>?): JAFormObject

    @POST("setFormData")
    suspend fun setFormData(@Body params: MutableMap<String, @JvmSuppressWildcards Any>?): SetFormResponse

    @Multipart
    @POST("UploadFiles")
    suspend fun uploadFiles(@Part document: MultipartBody.Part): UploadFilesResponse

    @FormUrlEncoded
    @POST("getSplash")
    suspend fun getSplash(@FieldMap(encoded = true) params: MutableMap<String, @JvmSuppressWildcards Any>): SplashResponse

    @FormUrlEncoded
    @POST("setProfile")
    suspend fun setProfile(@FieldMap params: MutableMap<String, @JvmSuppressWildcards Any>?): SplashResponse
}
