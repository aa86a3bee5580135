/*
 * Gives lazy HTTP access to the dynamic backend. The Retrofit client signs each request with
 * credentials read from stored preferences, reports 401 replies to force-logout listeners, and
 * parses JSON leniently. The ApiService is created from this client on first use.
 */
package org.jallavex.dynamic.module

import android.app.Application
import android.util.Base64
import android.content.SharedPreferences

import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import org.jallavex.appagent.core.AppAgent
import org.jallavex.dynamic.Config
import org.jallavex.dynamic.data.ApiService
import org.jallavex.dynamic.data.DataRepository
import org.jallavex.dynamic.data.PREFERENCES_NAME_PHONE_NUMBER
import org.jallavex.dynamic.data.PREFERENCES_NAME_TOKEN
import org.jallavex.spreaded.module.Module
import org.jallavex.spreaded.module.PreferenceModule
import org.jallavex.spreaded.net.OkHttpRequestInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

open class WebserviceModule : Module {
    override fun onPlug(application: Application) {}
    /**
     * Resolved on first access from the PreferenceModule in the AppAgent store, which must be
     * registered by then.
     */
    internal val preference: SharedPreferences by lazy {
        AppAgent.default.store
                //get PreferenceModule
            .getCasted<PreferenceModule>(PreferenceModule::class.java.name)
                //get preferences from PreferenceModule
            .preferences
    }
    val defaultRetrofit: Retrofit by lazy {
        // The base URL is read from DataRepository only once, at first access, so later changes to
        // dynamicUrl are not picked up.
        Retrofit.Builder().baseUrl(DataRepository.dynamicUrl + "/api/app/").client(
            OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS).connectTimeout(30, TimeUnit.SECONDS).addInterceptor(
                    object : OkHttpRequestInterceptor() {
                        override fun shouldIntercept(
                            chain: Interceptor.Chain, method: OkHttpRequestInterceptor.RequestMethod, url: String
                        ): Boolean {
                            // Headers are added only once a token has been stored.
                            return preference.contains(PREFERENCES_NAME_TOKEN)
                        }

                        override fun addHeaders(
                            chain: Interceptor.Chain, to: HashMap<String, String>, url: String
                        ) {
                            // The Basic credentials are "token:phone" in Base64; for example,
                            // token abc and phone 123 give "abc:123" and then "YWJjOjEyMw==".
                            // Base64.DEFAULT inserts line breaks, which the replace strips so the
                            // header stays on one line.
                            to["Authorization"] = "Basic " + String(Base64.encode(
                                "${preference.getString(PREFERENCES_NAME_TOKEN, "")}:${
                                    preference.getString(
                                        PREFERENCES_NAME_PHONE_NUMBER, ""
                                    )
                                }".toByteArray(), Base64.DEFAULT
                            ), Charsets.UTF_8).replace("\n", "")


                            //send the version code with the splash request
                            if (url.endsWith("getSplash")) {
                                // Only URLs ending in getSplash carry the app's version code.
                                to["versionCode"] =
                                    Config.appVersionCode.toString()
                            }
                        }

                        override fun addParameters(
                            chain: Interceptor.Chain, to: HashMap<String, String>, url: String
                        ) {
                        }
                    }

                ).addInterceptor { chain ->
                    val request = chain.request().newBuilder().build()
                    // This interceptor was added after the header one, so it sees the response to
                    // the authenticated request.
                    val response = chain.proceed(request)
                    //notify force logout listeners on unauthorized response
                    if (response.code() == 401) {
                        AppAgent.default.changeListeners["force_logout"]?.forEach {
                            // Each listener is cast unchecked to a two-argument function and
                            // called with null and "401"; the response is still returned to the
                            // caller.
                            @Suppress("UNCHECKED_CAST") val listener = it as Function2<Any?, Any?, Unit>
                            listener.invoke(null, "401")
                        }
                    }
                    response
                }.build()
        ).addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create())).build()

    }

    val defaultService: ApiService by lazy {
        //return service based on default retrofit
        defaultRetrofit.create(ApiService::class.java)
    }
}
