/*
 * Stub server standing in for the app's news backend (string base_url) and its weather service
 * (string weather_api), which are not here. It serves the calls of networking.apis from the data
 * file stubs/news.json, and computes the weather for the place asked. Start it alone with
 * `mvn test-compile exec:java`; the tests and the start command start it themselves.
 */
package stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

class Story(
    val entityID: String, val label: String, val images: List<String>, val content: String,
    val authors: List<String>, val date: String, val categories: List<String>, val sections: List<String>,
    val views: Int, val slideshow: Boolean, val related: List<String>
)

class NewsData(val sections: List<Any>, val stories: List<Story>)

object StubServer {
    const val PORT = 18089
    private val gson = Gson()
    private val data: NewsData by lazy { gson.fromJson(File("stubs/news.json").readText(), NewsData::class.java) }
    private val base = "http://localhost:$PORT"
    /** The requests served, newest last, as "path?query" */
    val requests: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    /** Starts the server once per JVM: a second start finds the port taken and leaves it be. */
    fun start() {
        try {
            val server = HttpServer.create(InetSocketAddress("localhost", PORT), 0)
            server.createContext("/") { exchange -> exchange.use { serve(it) } }
            server.start()
        } catch (e: BindException) {
        }
    }

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = params(exchange.requestURI.rawQuery)
        requests.add(path + (exchange.requestURI.rawQuery?.let { "?$it" } ?: ""))
        if (path.startsWith("/images/")) {
            return send(exchange, "image/png", image(path))
        }
        if (path.startsWith("/story/")) {
            val story = data.stories.find { it.entityID == path.removePrefix("/story/") }
            return send(exchange, "text/html", "<h1>${story?.label}</h1>${story?.content}".toByteArray(), if (story == null) 404 else 200)
        }
        val answer: Any = when (path) {
            "/api/sections" -> mapOf("data" to data.sections)
            "/api/listing" -> page(newest().filter { query["id"] in it.sections }, query, 0)
            "/api/latest" -> page(newest(), query + ("limit" to "10"), 1)
            "/api/search" -> page(search(query["text"].orEmpty()), query, 0)
            "/api/news" -> data.stories.filter { it.entityID == query["id"] }.let { mapOf("data" to it.map(::section), "total" to it.size) }
            "/api/widgets" -> mapOf("data" to exchange.requestBody.reader().readText().split(",").map { widget(it.trim()) })
            "/weather/forecast" -> mapOf("list" to hourly(query))
            "/weather/forecast/daily" -> mapOf("list" to daily(query))
            else -> return send(exchange, "text/plain", "not found".toByteArray(), 404)
        }
        send(exchange, "application/json", gson.toJson(answer).toByteArray())
    }

    private fun send(exchange: HttpExchange, type: String, body: ByteArray, status: Int = 200) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun params(query: String?): Map<String, String> = query.orEmpty().split("&").filter { "=" in it }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun newest() = data.stories.sortedByDescending { it.date }

    /** A page of stories with the total; firstPage is the number the call gives its first page. */
    private fun page(stories: List<Story>, query: Map<String, String>, firstPage: Int): Map<String, Any> {
        val limit = query["limit"]?.toIntOrNull() ?: 10
        val page = (query["page"]?.toIntOrNull() ?: firstPage) - firstPage
        return mapOf("data" to stories.drop(page * limit).take(limit).map(::section), "total" to stories.size)
    }

    /** Stories whose label or content (tags left out) holds every word of text. */
    private fun search(text: String): List<Story> {
        val words = text.lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
        return newest().filter { story ->
            val body = (story.label + " " + story.content.replace(Regex("<[^>]*>"), " ")).lowercase()
            words.isNotEmpty() && words.all { it in body }
        }
    }

    private fun widget(name: String): Map<String, Any> {
        val stories = when (name) {
            "mostviewed" -> data.stories.sortedByDescending { it.views }.take(10)
            "slideshow" -> newest().filter { it.slideshow }.take(10)
            else -> emptyList()
        }
        return mapOf("type" to "api_widget_$name", "data" to stories.map(::section))
    }

    /** A story as the app reads it: image and link addresses on this server, related stories named. */
    private fun section(story: Story): JsonObject {
        val json = gson.toJsonTree(story).asJsonObject
        listOf("sections", "views", "slideshow").forEach { json.remove(it) }
        json.add("images", gson.toJsonTree(story.images.map { base + it }))
        json.addProperty("content", story.content.replace("href=\"/", "href=\"$base/"))
        json.add("related", gson.toJsonTree(story.related.mapNotNull { id -> data.stories.find { it.entityID == id } }
            .map { mapOf("nodeID" to it.entityID, "label" to it.label, "image" to base + it.images[0]) }))
        return json
    }

    /** A plain placeholder: one solid colour, told apart by the story's id. */
    private fun image(path: String): ByteArray {
        val image = BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = Color.getHSBColor((path.hashCode() and 0xFF) / 255f, 0.45f, 0.85f)
        graphics.fillRect(0, 0, 160, 100)
        graphics.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /**
     * Kelvin at a place and time: warmer near the equator, warmest at 15:00 local time, the days
     * drifting with the longitude.
     */
    private fun kelvin(lat: Double, lon: Double, time: LocalDateTime): Double {
        val daily = 6 * sin((time.hour - 9) / 24.0 * 2 * PI)
        val drift = 2 * cos((time.dayOfYear + lon) / 3.0)
        return 303.15 - abs(lat) * 0.45 + daily + drift
    }

    private fun condition(kelvin: Double, time: LocalDateTime): Map<String, String> {
        val clear = kelvin > 298.15
        val part = if (time.hour in 6..17) "d" else "n"
        return mapOf("id" to (if (clear) "01" else "03") + part, "main" to if (clear) "Clear" else "Clouds")
    }

    private fun place(query: Map<String, String>) = Pair(query["lat"]?.toDoubleOrNull() ?: 0.0, query["lon"]?.toDoubleOrNull() ?: 0.0)

    private fun seconds(time: LocalDateTime) = time.atZone(ZoneId.systemDefault()).toEpochSecond()

    /** 3-hourly entries for five days, the first the slot of this hour, today. */
    private fun hourly(query: Map<String, String>): List<Map<String, Any>> {
        val (lat, lon) = place(query)
        val now = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS)
        val first = now.withHour(now.hour / 3 * 3)
        val format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        return (0 until 40).map { first.plusHours(3L * it) }.map { time ->
            val kelvin = kelvin(lat, lon, time)
            mapOf("dt" to seconds(time), "dt_txt" to format.format(time), "main" to mapOf("temp" to kelvin), "weather" to listOf(condition(kelvin, time)))
        }
    }

    /** Seven days from today, each with the warmest of its day. */
    private fun daily(query: Map<String, String>): List<Map<String, Any>> {
        val (lat, lon) = place(query)
        val noon = LocalDateTime.now().withHour(12).truncatedTo(ChronoUnit.HOURS)
        return (0 until 7L).map { noon.plusDays(it) }.map { time ->
            val max = kelvin(lat, lon, time.withHour(15))
            mapOf("dt" to seconds(time), "temp" to mapOf("max" to max), "weather" to listOf(condition(max, time)))
        }
    }
}

fun main() {
    StubServer.start()
    println("Stub server on http://localhost:${StubServer.PORT}/")
}
