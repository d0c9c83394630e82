/*
 * Downloads a URL into a file with OkHttp and reports the running byte count to an optional DSL
 * listener on the Android main thread. downFile registers the call in downCalls under its URL and
 * wraps the enqueued call in an Observable that emits cumulative byte counts. The observer removes
 * that entry when the download ends. cancel and cancelAll cancel registered calls and drop their
 * entries. A URL that is still registered is refused until its entry goes away.
 */
package com.bravinex.framework.kotlin.download

import com.bravinex.framework.kotlin.dslBuilder.DownloadListener
import com.bravinex.framework.kotlin.utils.logCatD
import com.bravinex.framework.kotlin.utils.logCatE
import com.bravinex.framework.kotlin.utils.logCatI
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class DownloadManager {
    private val connectTime = 40  // 连接超时，以秒为单位
    private val writeTime = 5    // 读写超时，以分钟为单位
    /**
     * Read and write timeouts both use writeTime in minutes, while the connect timeout uses
     * connectTime in seconds.
     */
    var okHttpClient: OkHttpClient =
            OkHttpClient().newBuilder().connectTimeout(connectTime.toLong(), TimeUnit.SECONDS)
                    .writeTimeout(writeTime.toLong(), TimeUnit.MINUTES)
                    .readTimeout(writeTime.toLong(), TimeUnit.MINUTES)
                    .build()

    /**
     * Holds at most one call per URL. Entries are added by downFile and removed by cancel,
     * cancelAll, or the observer's terminal callbacks on the main thread.
     */
    internal val downCalls = HashMap<String, Call>()//用来存放各个下载的请求
    companion object {
        // The shared instance is created on first access. The constructor stays public, so
        // separate instances with their own maps can exist.
        val instance: DownloadManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { DownloadManager() }
    }

    //停止下载
    fun cancel(url: String) {
        // Cancelling an enqueued call makes OkHttp report an IOException through onFailure or the
        // stream read, so the listener's error callback receives the cancellation.
        downCalls[url]?.cancel()
        downCalls.remove(url)
    }

    //取消所有下载
    fun cancelAll() {
        // Every registered call is cancelled first, then the whole map is cleared.
        downCalls.entries.forEach { (_, u) -> u.cancel() }
        downCalls.clear()
    }

    fun downFile(infoBean: DownloadInfoBean, downloadListener: (DownloadListener.() -> Unit)? = null) {

        var listeners: DownloadListener? = null
        // The duplicate check is by URL only, so the same URL with a different target file is also
        // refused.
        if (downCalls.containsKey(infoBean.url)) {
            logCatE("正在下载中...")
            return
        }
        // Registered on the calling thread, so a second call right after this one is dropped.
        val request =
                Request.Builder().url(infoBean.url).build()
        val call = okHttpClient.newCall(request)
        downCalls[infoBean.url] = call
        // Emits the total bytes written so far, never per-chunk sizes.
        Observable.create<Long> { e: ObservableEmitter<Long> ->
            logCatI("url=${infoBean.url}")
            // enqueue runs the callback on OkHttp's own thread, so emissions come from there, and
            // observeOn moves them to the main thread.
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, ioException: IOException) {
                    e.onError(ioException)
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        val file = File(infoBean.directory, infoBean.filename)
                        infoBean.filePath = file.absolutePath
                        logCatI("file=${infoBean.filePath}")
                        // FileOutputStream without append truncates the file anyway; deleting it
                        // first just removes the old file before the write begins.
                        if (infoBean.deleteFile && file.isFile) file.delete()
                        var inputStream: InputStream? = null
                        var fos: FileOutputStream? = null
                        try {
                            val bytes = ByteArray(2048)
                            var len: Int
                            var prog: Long = 0
                            inputStream = response.body?.byteStream()
                            // contentLength is -1 when the server sends no length, so listeners
                            // can see a total of -1.
                            infoBean.total = response.body?.contentLength() ?: throw NullPointerException()
                            inputStream?.let {
                                fos = FileOutputStream(file)
                                while (true) {
                                    // If each read fills the buffer, a 5000-byte body emits 2048,
                                    // 4096, then 5000.
                                    len = it.read(bytes)
                                    if (len != -1){
                                        fos!!.write(bytes, 0, len)
                                        prog += len.toLong()
                                        infoBean.progress = prog
                                        e.onNext(prog)
                                    }else{
                                        break
                                    }
                                }
                                fos!!.flush()
                                e.onComplete()
                                // Returns from onResponse; the finally block still closes both
                                // streams.
                                return
                           }
                            // Reached only when the body gave no stream.
                            e.onError(Throwable("下载文件失败：inputStream为null"))
                        } catch (ex: Exception) {
                            e.onError(ex)
                        } finally {
                            inputStream?.close()
                            fos?.close()
                        }
                    } else {
                        e.onError(Throwable("访问失败：${response.toString()}"))
                        // On a successful response, closing the body stream releases the response
                        // instead.
                        response.close()
                    }
                }
            })

        }
            //指定被观察者在io线程运行
            .subscribeOn(Schedulers.io())
            // 指定观察者在主线程
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    logCatI("开始下载")
                    // The listener is built before any emission can arrive.
                    downloadListener?.let { listener ->
                        listeners = DownloadListener().apply(listener)
                    }
                }

                override fun onNext(process: Long) {
                    logCatD("onNext: $process , ${infoBean.total}")
                    listeners?.mDownloadProgress?.invoke(process, infoBean.total)
                }

                override fun onError(e: Throwable) {
                    logCatI("下载失败:${e.message}")
                    // Only this download's own entry; a newer download of the URL keeps its own.
                    downCalls.remove(infoBean.url, call)
                    listeners?.mError?.invoke(e)
                }

                override fun onComplete() {
                    logCatI("下载完成")
                    downCalls.remove(infoBean.url, call)
                    listeners?.mComplete?.invoke(infoBean)
                }
            })

    }

}
