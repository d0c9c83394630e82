/*
 * Extension functions that set up an OkHttpClient.Builder, adding request logging when asked and a
 * disk cache with two cache interceptors. Each one returns the same builder, so the calls can be
 * chained.
 */
package com.bravinex.framework.kotlin.httpData

import android.content.Context
import com.bravinex.framework.kotlin.baseAppLication.MchApplication
import com.parkingwang.okhttp3.LogInterceptor.LogInterceptor
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.io.File

/**
 * 功能描述：okHttp 配置
 */
//是否启用网络日志
fun OkHttpClient.Builder.isNetLogDebug(debug: Boolean): OkHttpClient.Builder {
    if (debug)
        addInterceptor(LogInterceptor())
    return this
}

/**
 * The default cacheSize is 1024*1024*30 = 31,457,280 bytes, and the default maxStale is 604,800
 * seconds. The cache directory is taken from MchApplication.instance and not from the context
 * argument, which is only passed on to HttpCacheInterceptor.
 */
fun OkHttpClient.Builder.netCache(
    context: Context,
    cacheName: String = "httpCache", //缓存文件名称
    cacheSize: Long = 1024 * 1024 * 30.toLong(), // 缓存大小 30M
    maxAge: Int = 2,     //在线缓存在2秒钟内可读取
    maxStale: Int = 60 * 60 * 24 * 7 //离线缓存在7天内可读取
): OkHttpClient.Builder {
    addNetworkInterceptor(
        NetCacheInterceptor(maxAge)
    )
    addInterceptor(
        HttpCacheInterceptor(context, maxStale)
    )
    // 设置缓存
    cache(
        Cache(
            File(MchApplication.instance.cacheDir, cacheName),
            cacheSize
        )
    )
    return this
}
