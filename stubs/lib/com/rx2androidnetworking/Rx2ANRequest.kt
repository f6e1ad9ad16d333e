// Replacement for Fast Android Networking's RxJava 2 request (not served). See README.md.
package com.rx2androidnetworking

import com.androidnetworking.AndroidNetworking
import com.google.gson.Gson

import io.reactivex.Observable

import java.io.IOException

class Rx2ANRequest(private val makeRequest: () -> okhttp3.Request) {

    /** Sends the request when subscribed to and parses the JSON answer into [type]. */
    fun <T> getObjectObservable(type: Class<T>): Observable<T> = Observable.fromCallable {
        val request = makeRequest()
        AndroidNetworking.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()} from ${request.url()}")
            Gson().fromJson(response.body()!!.charStream(), type)
        }
    }
}
