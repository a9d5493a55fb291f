/*
 * Retrofit access to the content server. ApiService fetches a body from a full URL, and ApiClient
 * builds the service on CONTENT_SERVER. ApiCaller enqueues a call and hands the result to its
 * activity on the main thread. Success delivers the body text, while a non-2xx status or a
 * transport failure goes to onError with the endPoint label.
 */
package com.prirara.funracecaractivitygames.network

import android.os.Handler
import android.os.Looper
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.helper.Constants
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url

interface ApiService {
    @GET
    fun getModuleVersions(@Url url: String): Call<ResponseBody>
}

object ApiClient {
    /**
     * Builds a new Retrofit instance on every call.
     */
    fun getApiAssetsClient(): ApiService =
        Retrofit.Builder().baseUrl(Constants.CONTENT_SERVER + "/").build().create(ApiService::class.java)
}

class ApiCaller(private val activity: BaseActivity) {
    private val main = Handler(Looper.getMainLooper())

    fun callService(call: Call<ResponseBody>, endPoint: String) = call.enqueue(object : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            // For a non-2xx response body() is null, so onError reports only the status code.
            val body = response.body()?.string()
            main.post {
                if (response.isSuccessful) activity.onSuccess(body, endPoint)
                else activity.onError("HTTP ${response.code()}", endPoint)
            }
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            main.post { activity.onError(t.toString(), endPoint) }
        }
    })
}
