/*
 * Wraps another RequestBody so that each chunk written while it is sent reports progress to an
 * optional (written, total) callback on the Android main thread. The content type and length come
 * straight from the wrapped body. writeTo puts a counting ForwardingSink around the sink OkHttp
 * supplies, lets the wrapped body write through it, and then flushes. Counting happens only inside
 * that sink, so progress reflects bytes handed to OkHttp's sink, not bytes confirmed by the
 * server.
 */
package com.bravinex.framework.kotlin.httpData

import android.annotation.SuppressLint
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import okio.Sink
import java.io.IOException

/**
 * 功能描述：文件上传进度监听
 */
class ProgressRequestBody(
    private val requestBody: RequestBody, //实际的待包装请求体
    internal val progressListener: ((Long, Long) -> Unit)? = null//进度回调接口
) : RequestBody() {
    //包装完成的BufferedSink
    private var bufferedSink: BufferedSink? = null

    //重写调用实际的请求体的contentType
    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    //重写调用实际的请求体的contentLength
    @Throws(IOException::class)
    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    //重写进行写入
    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        //包装当前的sink：日志拦截器或重试会写入多次
        bufferedSink = sink(sink).buffer()
        //写入
        requestBody.writeTo(bufferedSink!!)
        //必须调用flush，否则最后一部分数据可能不会被写入
        bufferedSink?.flush()
    }

    /**
     * 写入，回调进度接口
     *
     * @param sink Sink
     * @return Sink
     */
    private fun sink(sink: Sink): Sink {
        // A new forwarding sink is built on every writeTo call, so both counters start again at
        // zero for each write of the body.
        return object : ForwardingSink(sink) {
            //当前写入字节数
            var writtenBytesCount = 0L
            //总字节长度，避免多次调用contentLength()方法
            var totalBytesCount = 0L

            @SuppressLint("CheckResult")
            @Throws(IOException::class)
            override fun write(source: Buffer, byteCount: Long) {
                // Bytes are passed on before they are counted, so a failing write throws without
                // reporting progress for that chunk.
                super.write(source, byteCount)

                // For example, a 10,000-byte body written in chunks of 8,192 and 1,808 bytes
                // brings the running count to 8,192 and then 10,000.
                writtenBytesCount += byteCount
                // The total is read once and then kept. A length of 0 is asked for again on every
                // write, and -1 (unknown length) is kept as it is.
                if (totalBytesCount == 0L) {
                    totalBytesCount = contentLength()
                }
                //回调上传接口
                Observable.just(writtenBytesCount)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        progressListener?.invoke(writtenBytesCount, totalBytesCount)
                    }

            }
        }
    }
}
