// Stand-in for the parkingwang okhttp3 LogInterceptor (not served by the registry): an OkHttp
// interceptor that logs each request and its response to logcat, handed on to okhttp's own
// logging-interceptor.
package com.parkingwang.okhttp3.LogInterceptor

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

class LogInterceptor : Interceptor {
    private val logging = HttpLoggingInterceptor { Log.i("LogInterceptor", it) }
        .setLevel(HttpLoggingInterceptor.Level.HEADERS)

    override fun intercept(chain: Interceptor.Chain): Response = logging.intercept(chain)
}
