/*
 * Checks the networking layer against a local MockWebServer: Retrofit services, string and JSON
 * calls made through HttpManager and its extension functions, request and multipart bodies, the
 * OkHttp logging and cache setup, file downloads, the mapping of throwables to readable messages
 * and the request progress dialog. Responses are enqueued in the order the calls will consume
 * them, because the server answers first in, first out. Callbacks arrive asynchronously and append
 * to the shared results list. waitFor blocks through idleUntil until a running total of entries is
 * reached. Sent requests are then read back with takeRequest, in send order, to check paths,
 * methods and bodies.
 */
package com.bravinex.framework.kotlin.network

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import com.bravinex.framework.kotlin.R
import com.bravinex.framework.kotlin.idleUntil
import com.bravinex.framework.kotlin.download.DownloadInfoBean
import com.bravinex.framework.kotlin.download.DownloadManager
import com.bravinex.framework.kotlin.httpData.HttpManager
import com.bravinex.framework.kotlin.httpData.httpCall
import com.bravinex.framework.kotlin.httpData.httpCallString
import com.bravinex.framework.kotlin.httpData.isNetLogDebug
import com.bravinex.framework.kotlin.httpData.netCache
import com.bravinex.framework.kotlin.screens.ScreenActivity
import com.bravinex.framework.kotlin.utils.httpThrowableToString
import io.reactivex.rxjava3.core.Observable
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import java.util.concurrent.TimeUnit
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.http.GET

/**
 * Target type for the JSON bodies below. As a data class, its toString and equality let a parsed
 * result be compared directly with a literal instance.
 */
data class Fruit(val name: String, val price: Int)

/**
 * The relative path "fruit" is resolved against the base url given to getService, so a base of
 * /api/ yields the /api/fruit path asserted later.
 */
interface FruitApi {
    @GET("fruit")
    fun fruit(): Observable<Fruit>
}

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    /**
     * Started during construction so every test can build urls from it. JUnit makes a new instance
     * for each test method, so each test gets its own server and response queue, and stop shuts
     * that server down afterwards.
     */
    private val server = MockWebServer().apply { start() }
    private val manager = HttpManager.instance
    /**
     * Every callback appends exactly one entry, and later assertions index into this list by
     * position. A callback that fired twice, or not at all, would shift every following check.
     */
    private val results = mutableListOf<String>()

    @After
    fun stop() = server.shutdown()

    /**
     * Counts are cumulative across a whole test, so the nth call waits for n entries, not one. The
     * first lambda renders the collected results as text.
     */
    private fun waitFor(count: Int) = idleUntil({ "got $results" }) { results.size >= count }

    /**
     * Queues one response with the given status, 200 by default. An empty body with an error code
     * drives the failure paths.
     */
    private fun json(body: String, code: Int = 200) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    @Test
    fun serviceCallsGiveBeansAndReadableErrors() {
        // The base url is given explicitly here. Later calls that pass no url fall back to
        // manager.baseUrl.
        val api = manager.getService(FruitApi::class.java, server.url("/api/").toString())
        json("""{"name":"苹果","price":3}""")
        // A plain manager call with no screen attached. The success callback receives the parsed
        // Fruit.
        manager.httpCall(observable = api.fruit(), listener = { success { results += it.toString() } })
        waitFor(1)
        assertEquals(Fruit("苹果", 3).toString(), results[0])
        assertEquals("/api/fruit", server.takeRequest().path)

        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        json("", 404)
        activity.httpCall(api.fruit(), { failure { results += it } })
        // The activity's subscription container already holds this request before its response
        // arrives. That container is disposed on destroy, as the activity tests check.
        assertEquals(1, activity.get().size())
        waitFor(2)
        json("", 504)
        // The same kind of request goes through the manager with the activity passed explicitly. A
        // 504 maps to a different message than the 404.
        manager.httpCall(activity, api.fruit(), { failure { results += it } })
        waitFor(3)
        // drop(1) skips the fruit entry from the first call, leaving the two failure messages in
        // request order.
        assertEquals(listOf("请求的地址不存在", "网络异常，请检查您的网络状态"), results.drop(1))

        // the default url is the one a caller set
        manager.baseUrl = server.url("/v2/").toString()
        json("""{"name":"梨","price":5}""")
        // No url is passed, so the service uses the baseUrl set just above and the request goes to
        // /v2/fruit. The extension form of httpCall needs neither a manager nor a screen.
        manager.getService(FruitApi::class.java).fruit().httpCall { success { results += it.name } }
        waitFor(4)
        assertEquals("梨", results[3])

        // The server is started and immediately shut down, so its url points at a port that
        // refuses connections. That failure maps to its own message, which differs from the
        // socket-timeout text checked in throwablesMapToReadableMessages.
        val closed = MockWebServer().apply { start(); shutdown() }
        manager.getService(FruitApi::class.java, closed.url("/").toString()).fruit().httpCall { failure { results += it } }
        waitFor(5)
        assertEquals("网络连接超时", results[4])
    }

    @Test
    fun stringCallsSendQueryAndFormAndMapFailures() {
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        val url = server.url("/s").toString()
        // Four successful bodies, ok0 to ok3, answer the first four calls. The trailing 500
        // answers the fifth call, which passes no map.
        repeat(4) { json("ok$it") }
        server.enqueue(MockResponse().setResponseCode(500))
        // Without the post flag the map becomes a query string, a=1&b=2 in insertion order, as
        // checked against the first recorded request.
        manager.httpStringCall(url = url, map = mapOf("a" to "1", "b" to "2"), listener = { success { results += it } })
        waitFor(1)
        // The fourth positional argument, true, switches to a POST with the map as a form body.
        // The path then carries no query, and the body reads a=1.
        manager.httpStringCall(activity, url, mapOf("a" to "1"), true, { success { results += it } })
        waitFor(2)
        // The extension form on the activity is again a GET, with the map in the query.
        activity.httpCallString(url, mapOf("c" to "3"), listener = { success { results += it } })
        waitFor(3)
        activity.httpCallString(url, mapOf("c" to "3", "d" to "4"), true, { success { results += it } })
        waitFor(4)
        // A 500 maps to the same generic network message as the earlier 504.
        manager.httpStringCall(url = url, listener = { failure { results += it } })
        waitFor(5)
        assertEquals(listOf("ok0", "ok1", "ok2", "ok3", "网络异常，请检查您的网络状态"), results)
        // Requests are taken in send order, and the fifth one is never read.
        assertEquals("/s?a=1&b=2", server.takeRequest().path)
        server.takeRequest().let { assertEquals("POST", it.method); assertEquals("a=1", it.body.readUtf8()) }
        assertEquals("/s?c=3", server.takeRequest().path)
        assertEquals("c=3&d=4", server.takeRequest().body.readUtf8())
    }

    @Test
    fun jsonCallParsesIntoTheClassOrFails() {
        val context = RuntimeEnvironment.getApplication()
        val url = server.url("/j").toString()
        // Three bodies for three calls: valid JSON, an empty body and malformed JSON. The last two
        // must both end in the failure callback.
        json("""{"name":"桃","price":7}""")
        json("")
        json("{not json")
        repeat(3) {
            // false keeps the call a GET with id in the query. Inside success, it is the parsed
            // Fruit, and every failure is recorded as the same fixed word whatever its message.
            // Waiting after each call keeps request i paired with response i.
            context.httpCall(url, mapOf("id" to "$it"), false, Fruit::class.java, { success { results += it.name }; failure { results += "failed" } })
            waitFor(it + 1)
        }
        assertEquals(listOf("桃", "failed", "failed"), results)
        assertEquals("/j?id=0", server.takeRequest().path)
    }

    @Test
    fun requestBodiesCarryTypeAndTextAndUploadWithProgress() {
        // Serialises a body into an okio Buffer to read back exactly the bytes it would send.
        fun text(body: okhttp3.RequestBody) = Buffer().also { body.writeTo(it) }.readUtf8()
        manager.getRequestStringBody("你好").let { assertEquals("text/plain", "${it.contentType()!!.type}/${it.contentType()!!.subtype}"); assertEquals("你好", text(it)) }
        manager.getRequestJsonBody("{}").let { assertEquals("json", it.contentType()!!.subtype); assertEquals("{}", text(it)) }
        manager.getRequestBody("text/csv", "a,b").let { assertEquals("csv", it.contentType()!!.subtype); assertEquals("a,b", text(it)) }
        // An empty file list still yields one part, with an empty form name, rather than an empty
        // list.
        val none = manager.getMultipartBody("files", listOf())
        assertEquals(1, none.size)
        assertEquals("form-data; name=\"\"", none[0].headers!!["Content-Disposition"])

        val file = File.createTempFile("upload", ".txt").apply { writeText("x".repeat(20_000)) }
        val progress = mutableListOf<Pair<Long, Long>>()
        // The callback receives the bytes written so far and the total length. The pairs are
        // collected so the final report can be checked.
        val part = manager.getMultipartBody("file", file) { written, total -> progress += written to total }
        // a body written twice (a logging interceptor, a retry) reaches each sink whole
        repeat(2) { assertEquals(20_000, text(part.body).length) }
        // Each file becomes one part, and duplicates are kept.
        assertEquals(2, manager.getMultipartBody("file", listOf(file, file)).size)
        server.enqueue(MockResponse())
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addPart(part).build()
        // A plain OkHttpClient posts the part inside a form, so the part is written a third time,
        // now to the network.
        OkHttpClient().newCall(Request.Builder().url(server.url("/up")).post(body).build()).execute().close()
        val sent = server.takeRequest().body.readUtf8()
        // The part header carries the form name and the temp file's name. The file bytes follow
        // the blank line and end right before the next boundary, with nothing added or lost.
        assertTrue(sent.contains("name=\"file\"; filename=\"${file.name}\""))
        assertTrue(sent.contains("\r\n\r\n" + "x".repeat(20_000) + "\r\n--"))
        // Progress entries only appear after the main looper runs its queued work, so it is
        // drained before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        // In the last report, written equals total, so the whole file went out.
        assertEquals(20_000L to 20_000L, progress.last())
    }

    @Test
    fun okHttpSetupLogsAndCaches() {
        val context = RuntimeEnvironment.getApplication()
        server.enqueue(MockResponse().setBody("logged"))
        // Enabling net logging adds an interceptor whose output, under the LogInterceptor tag,
        // mentions the requested path. When logging is disabled, no interceptor is added at all.
        val logging = OkHttpClient.Builder().isNetLogDebug(true).build()
        logging.newCall(Request.Builder().url(server.url("/log")).build()).execute().close()
        assertTrue(ShadowLog.getLogsForTag("LogInterceptor").any { it.msg.contains("/log") })
        assertEquals(0, OkHttpClient.Builder().isNetLogDebug(false).interceptors().size)

        val client = OkHttpClient.Builder().netCache(context, cacheName = "test-cache").build()
        // The server forbids storing with no-store. Yet the client sees max-age=1, taken from the
        // request's maxAge header, and that is what lets the next /c request be answered from the
        // cache without touching the network.
        server.enqueue(MockResponse().setBody("v1").setHeader("Cache-Control", "no-store"))
        fun get(path: String, maxAge: String? = null) = client.newCall(Request.Builder().url(server.url(path))
            .apply { maxAge?.let { header("maxAge", it) } }.build()).execute()
        get("/c", "1").use { assertEquals("max-age=1", it.header("Cache-Control")); assertEquals("v1", it.body!!.string()) }
        get("/c").use { assertNotNull(it.cacheResponse); assertNull(it.networkResponse); assertEquals("v1", it.body!!.string()) }
        // Two requests so far, /log and the first /c. The second /c never reached the server.
        assertEquals(2, server.requestCount)
        // a later request without the header keeps the default lifetime
        server.enqueue(MockResponse().setBody("d"))
        get("/d").use { assertEquals("max-age=2", it.header("Cache-Control")) }

        // offline, the stale copy is still served (up to maxStale) instead of the network's v2
        server.enqueue(MockResponse().setBody("v2"))
        // Waits past the one-second lifetime so the cached /c copy is stale before going offline.
        Thread.sleep(1_100)
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Clearing the active network makes the app see no connection. The stale /c copy is then
        // served, and an uncached url yields 504.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        get("/c").use { assertEquals("v1", it.body!!.string()); assertNull(it.networkResponse) }
        get("/never").use { assertEquals(504, it.code) }
        // Still three requests: /log, /c and /d. Offline, neither /c nor /never reached the
        // server, and the queued v2 body stays unused.
        assertEquals(3, server.requestCount)
    }

    @Test
    fun downloadsWriteTheFileWithProgressAndCanBeCancelled() {
        val downloads = DownloadManager.instance
        val dir = RuntimeEnvironment.getApplication().cacheDir.path
        // Ten characters repeated 1,000 times gives 10,000 bytes, the total that every progress
        // callback must report.
        val content = "0123456789".repeat(1000)
        server.enqueue(MockResponse().setBody(content))
        val progress = mutableListOf<Long>()
        val bean = DownloadInfoBean(server.url("/f").toString(), dir, "f.txt")
        // Callbacks are registered through a builder block. onComplete receives the finished bean,
        // whose filePath is the absolute path of dir plus the file name.
        downloads.downFile(bean) {
            onProgress { current, total -> progress += current; assertEquals(10_000L, total) }
            onComplete { results += "done:" + it.filePath }
        }
        waitFor(1)
        assertEquals("done:" + File(dir, "f.txt").absolutePath, results[0])
        assertEquals(content, File(dir, "f.txt").readText())
        // Sorting must not change the list, so progress never goes backwards. It ends at the full
        // 10,000 bytes.
        assertEquals(progress.sorted(), progress)
        assertEquals(10_000L, progress.last())

        server.enqueue(MockResponse().setResponseCode(404))
        // A 404 ends in onError, which adds the second entry.
        downloads.downFile(DownloadInfoBean(server.url("/missing").toString(), dir, "m.txt")) { onError { results += "error" } }
        waitFor(2)

        val slow = server.url("/slow").toString()
        // Throttled to 100 bytes every 100 ms, the 10,000-byte body would take about 10 seconds.
        // That leaves time to cancel in mid-transfer.
        server.enqueue(MockResponse().setBody(content).throttleBody(100, 100, TimeUnit.MILLISECONDS))
        downloads.downFile(DownloadInfoBean(slow, dir, "s.txt")) { onError { results += "cancelled" }; onComplete { results += "slow done" } }
        // a second request for the same url right after the first is dropped
        downloads.downFile(DownloadInfoBean(slow, dir, "s.txt")) { onComplete { results += "second" } }
        // Consumes the /f and /missing requests, so the next request taken must be the first
        // /slow. This proves the transfer has started before the cancel.
        repeat(2) { server.takeRequest() }
        assertEquals("/slow", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        // Cancelling by url reports onError, not onComplete. results therefore gains the cancel
        // entry, but never the slow or second completion.
        downloads.cancel(slow)
        waitFor(3)
        assertEquals(listOf("error", "cancelled"), results.drop(1))

        // After a cancel, the same url is accepted again and overwrites s.txt with the new body.
        server.enqueue(MockResponse().setBody("again"))
        downloads.downFile(DownloadInfoBean(slow, dir, "s.txt")) { onComplete { results += "again" } }
        waitFor(4)
        assertEquals("again", File(dir, "s.txt").readText())

        server.enqueue(MockResponse().setBody(content).throttleBody(100, 100, TimeUnit.MILLISECONDS))
        downloads.downFile(DownloadInfoBean(server.url("/all").toString(), dir, "all.txt")) { onError { results += "all cancelled" } }
        server.takeRequest()
        assertEquals("/all", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        // cancelAll stops the /all transfer, and its onError adds the fifth entry.
        downloads.cancelAll()
        waitFor(5)
        // Five requests in total: /f, /missing, /slow, /slow again and /all. So the duplicate
        // /slow was never sent.
        assertEquals(5, server.requestCount)
    }

    @Test
    fun throwablesMapToReadableMessages() {
        val http500 = HttpException(Response.error<Any>(500, "".toResponseBody()))
        // Mapped in order: a socket timeout, an SSL handshake failure, a DNS failure and an HTTP
        // error each get a fixed text. Any other exception falls back to the generic network
        // message. This IOException comes back as its own message text. A bare Throwable yields
        // null.
        assertEquals(listOf("请求连接超时", "安全证书异常", "域名解析失败,请检查网络连接", "请求失败", "网络异常，请检查您的网络状态", "磁盘已满", null),
            listOf(SocketTimeoutException(), SSLHandshakeException("x"), UnknownHostException(), http500, IllegalStateException(),
                IOException("磁盘已满"), Throwable()).map { it.httpThrowableToString() })
    }

    @Test
    fun progressDialogShowsWhileTheRequestRunsAndCloses() {
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        val url = server.url("/d").toString()
        // The 300 ms body delay keeps each request in flight long enough to see its dialog open
        // before the response arrives.
        server.enqueue(MockResponse().setBody("ok").setBodyDelay(300, TimeUnit.MILLISECONDS))
        server.enqueue(MockResponse().setResponseCode(404).setBodyDelay(300, TimeUnit.MILLISECONDS))
        activity.httpCallString(url, listener = { success { results += it } }, dialogTag = true, title = "提交中")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("提交中", dialog.findViewById<TextView>(R.id.loading_title).text)
        waitFor(1)
        // The dialog is closed once the success callback has run.
        assertFalse(dialog.isShowing)

        // The manager form with dialogTag opens a new dialog, which also closes after a failure.
        manager.httpStringCall(activity, url, listener = { failure { results += it } }, dialogTag = true, title = "提交中")
        val second = ShadowDialog.getLatestDialog()
        assertTrue(second.isShowing)
        waitFor(2)
        assertFalse(second.isShowing)
    }
}
