/*
 * Acts as the app's single entry point for data: it lazily obtains the API service, shared
 * preferences and database from AppAgent modules on first use. Login state is the saved token in
 * preferences. saveToken stores it and then calls updateUser, which sends fcmToken to the server
 * only when both that field and the token are non-blank. setFormData uploads picked files first,
 * then rewrites the matching form values to uploaded ids before posting. loadSplash may fetch
 * dynamicUrl once over a plain OkHttp call, then requests the splash data.
 */
package org.jallavex.dynamic.data

import android.content.SharedPreferences
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.UUID
import kotlin.collections.filterValues
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.jallavex.appagent.core.AppAgent
import org.jallavex.dynamic.R
import org.jallavex.dynamic.components.page.PageResult
import org.jallavex.dynamic.data.db.AppDatabase
import org.jallavex.dynamic.data.model.SplashResponse
import org.jallavex.dynamic.data.model.setform.SetFormResponse
import org.jallavex.dynamic.module.DatabaseModule
import org.jallavex.dynamic.module.WebserviceModule
import org.jallavex.dynamic.ui.components.form.FormController
import org.jallavex.dynamic.ui.viewmodel.FormLoadViewModel
import org.jallavex.dynamic.ui.viewmodel.PageLoadViewModel
import org.jallavex.dynamic.ui.viewmodel.SplashViewModel
import org.jallavex.dynamic.ui.viewmodel.SubmitFormViewModel
import org.jallavex.spreaded.data.CoroutineHandler
import org.jallavex.spreaded.module.PreferenceModule
import org.jallavex.spreaded.utils.JallavexCore

object DataRepository {

    /**
     * Resolved on first access, so WebserviceModule must already be registered with AppAgent by
     * then.
     */
    val service: ApiService by lazy { AppAgent.default[WebserviceModule::class.java].defaultService }

    private val prefs: SharedPreferences by lazy { AppAgent.default[PreferenceModule::class.java].preferences }
    private val db: AppDatabase by lazy { AppAgent.default[DatabaseModule::class.java].database }

    /**
     * Only loadSplash writes it; other code can read it but not set it.
     */
    var dynamicUrl: String? = null
        private set
    /**
     * Assigning it sends nothing by itself; updateUser must run afterwards.
     */
    var fcmToken: String? = null

    /**
     * A missing or blank token counts as logged out.
     */
    fun isLogin() = !prefs.getString(PREFERENCES_NAME_TOKEN, "").isNullOrBlank()
    fun saveToken(phone: String, token: String) {
        prefs.edit()
            .putString(PREFERENCES_NAME_PHONE_NUMBER, phone)
            .putString(PREFERENCES_NAME_TOKEN, token)
            .apply()

        // Sends the FCM token now that a login token exists; this is skipped if fcmToken is still
        // null or blank.
        updateUser()
    }

    suspend fun logout() {
        // Clears every key, including the token, so isLogin returns false right after.
        prefs.edit().clear().apply()

        db.let {
            it.responseCacheDao().deleteAll()
            it.failedRequestsDao().deleteAll()
        }
    }

    fun updateUser() {
        // Copied to a local so the null and blank checks hold for the background block.
        val fcmToken = fcmToken ?: return
        if (fcmToken.isBlank()) return

        val token = prefs.getString(PREFERENCES_NAME_TOKEN, "")
        if (token.isNullOrBlank()) return

        // Runs without waiting; the outcome is only logged and is not retried.
        CoroutineHandler.launchOnBackground {
            service.setProfile(mutableMapOf("firebaseToken" to fcmToken))
        }.invokeOnCompletion {
            if (it == null)
                Log.d("DataRepo", "updateUser: success")
            else Log.e("DataRepo", "updateUser: error", it)
        }
    }

    suspend fun setFormData(params: SubmitFormViewModel.Params): SetFormResponse {
        val application = JallavexCore.application

        //upload uris
        params.formValues?.forEach { formValue ->
            val uploadInfo = formValue["value"] as? FormController.FormUploadInfo ?: return@forEach

            // Kept ids come first, and new ids are appended in the order of newUris values.
            val uploadedImageIds = uploadInfo.preservedImages.toMutableList()
            uploadInfo.newUris.values.forEach { uri ->
                // Copy content to new file for using okHttp 3 API
                val ext = application.contentResolver.getType(uri)
                    ?.takeIf { it.contains("/") }
                    ?.let { it.split("/")[1] }
                    ?: "jpg"
                val name = "${UUID.randomUUID()}.$ext"
                val file = File(application.cacheDir, name)
                    .apply {
                        application.contentResolver.openInputStream(uri).use { inputStream ->
                            FileOutputStream(this).use { outStream ->
                                inputStream?.copyTo(outStream)
                            }
                        }
                    }

                // Any upload error is rethrown and ends the whole submit, while finally still
                // deletes the staged file.
                try {
                    val part = MultipartBody.Part.createFormData(
                        "image",
                        file.name,
                        RequestBody.create(
                            MediaType.parse(application.contentResolver.getType(uri) ?: "image/jpeg"),
                            file
                        )
                    )
                    // The response's message is taken as the new file id.
                    val id = service.uploadFiles(part).message
                    uploadedImageIds.add(id)
                } catch (ex: Throwable) {
                    ex.printStackTrace()
                    throw ex
                } finally {
                    // remove staging file
                    file.delete()
                }
            }

            // Replaces the upload info with comma-joined ids, e.g. kept "7" plus uploaded "12"
            // gives "7,12"; this changes params.formValues in place before it is serialized below.
            formValue
                .also { it["value"] = uploadedImageIds.joinToString(",") }
        }

        // Upload info objects in data are dropped instead of being sent.
        val multiData = params.data
            ?.filter { (_, value) -> value !is FormController.FormUploadInfo }

        val stringData = mapOf(
            "slug" to params.slug,
            "form" to org.jallavex.dynamic.gson.toJson(params.formValues),
            "data" to multiData
        )

        // Keys whose value is null are dropped, so a missing slug, form or data is not sent.
        return service.setFormData(stringData.filterValues { it != null } as MutableMap<String, Any>)
    }

    suspend fun loadSplash(params: SplashViewModel.Params): SplashResponse {
        if (dynamicUrl.isNullOrBlank()) {
            // execute() is synchronous and blocks the calling thread until the host answers.
            Request.Builder().get()
                .url("${JallavexCore.application.getString(R.string.default_app_host_url)}/webs/dynamic.php?name=${params.slugName}")
                .build()
                .let {
                    OkHttpClient.Builder().build().newCall(it).execute()
                }.takeIf { it.isSuccessful }?.body()?.let {
                    // The raw response body text is stored as the URL; an error status leaves it
                    // unset, and an empty body blank, so the next call fetches again.
                    dynamicUrl = it.string()
                }
        }

        // The splash call itself is sent with empty params; slugName is only used for the URL
        // lookup.
        return service.getSplash(mutableMapOf())
    }

    suspend fun loadPage(params: PageLoadViewModel.Params): PageResult {
        return service.getPage(
            buildMap<String, Any> {
                params.slug?.let { put("slug", it) }
                // The list of maps is merged into one, so on a duplicate key the later map wins,
                // e.g. [{a:1},{a:2}] gives {a:2}.
                params.data
                    ?.let {
                        val bundle = mutableMapOf<String,Any?>().apply {
                            it.forEach { m ->
                                putAll(m)
                            }
                        }
                        put("data", bundle) }
            }
        )
    }

    /**
     * Merges the bundle the same way and sends slug as roleName; data is always sent, even when
     * empty.
     */
    suspend fun getTab(slug: String, bundle: List<Map<String, Any>>) = service.getTab(
        buildMap {
            put("roleName", slug)

            val dataBundle = mutableMapOf<String,Any>().apply {
                bundle.forEach {
                    putAll(it)
                }
            }
            put("data", dataBundle)
        }.toMutableMap()
    )

    /**
     * params is unused; each form and each of its items runs initProps before the response is
     * returned.
     */
    suspend fun loadForm(params: FormLoadViewModel.Params) = service.formDetails(mutableMapOf())
        .also {
            it.allForm.forEach {
                it.initProps()
                it.formItemDetailList.forEach { it.initProps() }
            }
        }

    /**
     * Sends the file name URL-encoded, e.g. "my file.png" becomes "my+file.png", and falls back to
     * the raw name if encoding fails.
     */
    fun File.toMultipartFile(key: String): MultipartBody.Part {
        val body = RequestBody.create(MediaType.parse(extension.formatToMimeType()), this)
        return try {
            MultipartBody.Part.createFormData(key, URLEncoder.encode(name, "UTF-8"), body)
        } catch (ex: UnsupportedEncodingException) {
            ex.printStackTrace()
            MultipartBody.Part.createFormData(key, name, body)
        }
    }
}
