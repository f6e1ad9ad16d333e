/*
 * Builds ready-to-run Rx2 Fast Android Networking requests whose URLs, and for the video list also
 * the body parameters, come from functions in a native library. Callers may assign headers first,
 * then call one of the three builders and subscribe to the returned request themselves. Every
 * builder attaches the same headers field, tag and high priority, so one headers assignment
 * applies to every request built after it.
 */
package malayalam.videostatus.status.malayalamvideostatus.APIclientvid

import com.androidnetworking.common.Priority
import com.rx2androidnetworking.Rx2ANRequest
import com.rx2androidnetworking.Rx2AndroidNetworking

import org.json.JSONException
import org.json.JSONObject

class APIvid {

    companion object {
        /**
         * The static initializer loads the native library the first time the companion is touched,
         * so it runs before any of the external functions below can be called.
         */
        init {
            System.loadLibrary("native-lib")
        }

        external fun CountPrmList(): String

        external fun MoreAdsPrmList(): String

        external fun VideoListPrmList(): String
    }

    /**
     * Stays null until a caller assigns it, and is read each time a request is built, not when the
     * object is created.
     */
    var headers: HashMap<String, String>? = null
    var Limit: Int = 20

    // The native library supplies the endpoint and body parameters as the JSON array "MyPrm".
    fun getAllVideoRoyal(): Rx2ANRequest {
        var url = ""
        var packageKey = ""
        var packageValue = ""
        var countKey = ""
        var countValue=""
        // If parsing throws partway, the values read so far are kept, the rest keep their initial
        // values, and the request below is still built and returned.
        try {
            val jsonObject = JSONObject(VideoListPrmList())
            val jsonArray = jsonObject.getJSONArray("MyPrm")
            url = jsonArray.getString(0)
            packageKey = jsonArray.getString(1)
            packageValue = jsonArray.getString(2)
            countKey = jsonArray.getString(3)
            countValue = jsonArray.getString(4)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The package and count values go in as form body fields of a POST, while the other two
        // builders send GET requests.
        return Rx2AndroidNetworking.post(url)
            .addHeaders(headers)
            .setTag("Request")
            .addBodyParameter(packageKey, packageValue)
            .addBodyParameter(countKey, countValue)
            .setPriority(Priority.HIGH)
            .build()
    }
    /**
     * The native string is used unchanged as the whole request URL, with no parameters added.
     */
    fun getCount() = Rx2AndroidNetworking.get(CountPrmList())
        .addHeaders(headers)
        .setTag("Request")
        .setPriority(Priority.HIGH)
        .build()


    /**
     * The only caller-supplied value is sent as the "package" query parameter on the
     * native-supplied URL.
     */
    fun getMoreAppAds(packageName: String) =
        Rx2AndroidNetworking.get(MoreAdsPrmList())
            .addHeaders(headers)
            .addQueryParameter("package", packageName)
            .setTag("Request")
            .setPriority(Priority.HIGH)
            .build()
}
