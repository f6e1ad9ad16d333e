/*
 * Sets up process-wide state on application start: it installs MultiDex and gives the networking
 * library one OkHttp client with 120-second timeouts and no proxy.
 */
package malayalam.videostatus.status.malayalamvideostatus

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import com.androidnetworking.AndroidNetworking

import java.net.Proxy
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

class MyApplicationvid : Application() {

    override fun onCreate() {
        super.onCreate()
        val okHttpClient = OkHttpClient().newBuilder()
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .proxy(Proxy.NO_PROXY)
            .build()
        // The Rx2AndroidNetworking requests built elsewhere depend on this client being registered
        // first.
        AndroidNetworking.initialize(applicationContext, okHttpClient)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed in attachBaseContext so the secondary dex files load before onCreate runs.
        MultiDex.install(this)
    }
}
