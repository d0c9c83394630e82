/*
 * Rewrites each request so it is answered from OkHttp's cache alone whenever the device reports no
 * connected network, accepting cached responses up to maxStale seconds past their expiry; with a
 * network the request passes through unchanged.
 */
package com.bravinex.framework.kotlin.httpData

import android.content.Context
import android.net.ConnectivityManager
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * 离线缓存：没有网络时只从缓存读取，缓存在maxStale秒内可用
 */
class HttpCacheInterceptor(private val context: Context, private val maxStale: Int) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null activeNetworkInfo counts as offline, because only an explicit true skips the
        // rewrite.
        if (connectivityManager.activeNetworkInfo?.isConnected != true) {
            // No cached answer gives OkHttp's 504 response instead of a network call.
            request = request.newBuilder()
                .cacheControl(CacheControl.Builder().onlyIfCached().maxStale(maxStale, TimeUnit.SECONDS).build())
                .build()
        }
        return chain.proceed(request)
    }
}
