// Replacement for Fast Android Networking (not served): the members that the app calls, over
// OkHttp, Gson and RxJava 2. See README.md, "Stand-ins and replacements".
package com.androidnetworking

import android.content.Context

import okhttp3.OkHttpClient

object AndroidNetworking {
    /** The client that every request is sent through. */
    var client: OkHttpClient = OkHttpClient()
        private set

    @JvmStatic
    fun initialize(context: Context, okHttpClient: OkHttpClient) {
        client = okHttpClient
    }
}
