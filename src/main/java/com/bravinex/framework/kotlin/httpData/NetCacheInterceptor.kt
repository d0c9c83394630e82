package com.bravinex.framework.kotlin.httpData

import com.bravinex.framework.kotlin.utils.logCatI

import java.util.concurrent.TimeUnit

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Default cache lifetime is 2 seconds.
 */
class NetCacheInterceptor @JvmOverloads constructor(private var maxAge:Int = 2)  : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
       val request = chain.request()
        val cacheTime = request.header("maxAge")
        var requestMaxAge = maxAge
        if(!cacheTime.isNullOrBlank()) {
            logCatI("该接口缓存超时时间：${cacheTime}")
            // The header must hold whole seconds, or toInt throws; it applies to this request
            // only, later requests without it keep the default.
            requestMaxAge = cacheTime!!.toInt()
        }

        val cacheControl = CacheControl.Builder()
                .maxAge(requestMaxAge, TimeUnit.SECONDS)
                .build()
        val response =  chain.proceed(request)
        // Server cache headers are replaced, giving for example "Cache-Control: max-age=2".
        return response.newBuilder()
                .removeHeader("Pragma")
                .removeHeader("Cache-Control")
                .header("Cache-Control", cacheControl.toString())
                .build()
    }
}
