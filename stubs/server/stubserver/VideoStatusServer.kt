// Replacement for the app's server, which can't be had: it serves the three endpoints that
// native-lib names, computing each answer from the request and data.json, and the images in
// media/. See README.md, "Stand-ins and replacements".
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class VideoStatusServer(private val port: Int, private val folder: File = File("stubs/server")) {

    private class Video(val id: Int, val title: String)
    private class App(val name: String, val `package`: String)
    private class Data(val videos: List<Video>, val apps: List<App>)

    private val data = Gson().fromJson(File(folder, "data.json").readText(), Data::class.java)
    private lateinit var server: HttpServer

    fun start(): VideoStatusServer {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/api/count") { respond(it, mapOf("total" to data.videos.size.toString())) }
        server.createContext("/api/moreapps") { moreApps(it) }
        server.createContext("/api/videos") { videos(it) }
        server.createContext("/media/") { media(it) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun base(exchange: HttpExchange) = "http://" + exchange.requestHeaders.getFirst("Host")

    /** The other apps, leaving out the one that asks. */
    private fun moreApps(exchange: HttpExchange) {
        val asking = form(exchange.requestURI.rawQuery)["package"]
        val others = data.apps.filter { it.`package` != asking }
        val media = base(exchange) + "/media/"
        respond(exchange, mapOf(
            "icon" to others.map { mapOf("name" to it.name, "image" to media + "icon.png", "link" to it.`package`) },
            "banner" to others.map { mapOf("image" to media + "banner.png", "link" to it.`package`) }
        ))
    }

    /** Up to count videos, picked at random; a POST with the form body package and count. */
    private fun videos(exchange: HttpExchange) {
        val body = form(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val count = body["count"]?.toIntOrNull()
        if (exchange.requestMethod != "POST" || body["package"].isNullOrEmpty() || count == null) {
            respond(exchange, mapOf("error" to "POST package and count"), 400)
            return
        }
        val media = base(exchange) + "/media/"
        respond(exchange, mapOf("data" to data.videos.shuffled().take(count).map {
            mapOf("id" to it.id, "videoID" to it.id, "videoTitle" to it.title, "thumbUrl" to media + "thumb.png",
                "videoUrl" to media + "video" + it.id + ".mp4", "recent" to 0)
        }))
    }

    private fun media(exchange: HttpExchange) {
        val file = File(folder, "media/" + File(exchange.requestURI.path).name)
        if (!file.isFile) {
            respond(exchange, JsonObject(), 404)
            return
        }
        exchange.responseHeaders.add("Content-Type", if (file.name.endsWith(".png")) "image/png" else "video/mp4")
        exchange.sendResponseHeaders(200, file.length())
        exchange.responseBody.use { it.write(file.readBytes()) }
    }

    private fun form(text: String?): Map<String, String> =
        (text ?: "").split("&").filter { "=" in it }.associate {
            val (key, value) = it.split("=", limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun respond(exchange: HttpExchange, answer: Any, status: Int = 200) {
        val bytes = Gson().toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
