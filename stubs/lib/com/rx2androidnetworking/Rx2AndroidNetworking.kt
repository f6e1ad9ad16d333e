// Replacement for Fast Android Networking's RxJava 2 API (not served): the members that the app
// calls. See README.md, "Stand-ins and replacements".
package com.rx2androidnetworking

import com.androidnetworking.common.Priority

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Request

object Rx2AndroidNetworking {
    @JvmStatic
    fun get(url: String) = RequestBuilder(url, false)

    @JvmStatic
    fun post(url: String) = RequestBuilder(url, true)

    class RequestBuilder(private val url: String, private val isPost: Boolean) {
        private val request = Request.Builder()
        private val query = ArrayList<Pair<String, String>>()
        private val body = FormBody.Builder()

        fun addHeaders(headers: Map<String, String>?) = apply {
            headers?.forEach { (name, value) -> request.addHeader(name, value) }
        }

        fun setTag(tag: Any) = apply { request.tag(tag) }

        fun setPriority(priority: Priority) = this

        fun addQueryParameter(key: String, value: String) = apply { query.add(key to value) }

        fun addBodyParameter(key: String, value: String) = apply { body.add(key, value) }

        /** The URL is read when the request is sent, so a bad one reaches the subscriber as an error. */
        fun build() = Rx2ANRequest {
            val urlBuilder = HttpUrl.get(url).newBuilder()
            query.forEach { (key, value) -> urlBuilder.addQueryParameter(key, value) }
            request.url(urlBuilder.build())
            if (isPost) request.post(body.build())
            request.build()
        }
    }
}
