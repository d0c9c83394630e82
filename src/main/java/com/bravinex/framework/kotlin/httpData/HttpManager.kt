/*
 * Keeps one shared HttpManager whose OkHttpClient.Builder fixes the connect, write and read
 * timeouts once, then feeds both Retrofit services and raw OkHttp string requests. Retrofit
 * Observables go through httpCall, which hands off to a Context extension when a context is given
 * and to a plain Observable extension otherwise. httpStringCall builds a GET or form POST,
 * enqueues it, and turns the OkHttp callbacks into an Observable observed on the main thread. On
 * that thread the Disposable is attached to the activity, a dialog is optionally shown, and the
 * DSL listener's success or failure handler runs. The remaining helpers wrap strings and files
 * into RequestBody and MultipartBody.Part values, and getService needs baseUrl set unless a url is
 * passed.
 */
package com.bravinex.framework.kotlin.httpData

import android.content.Context

import com.bravinex.framework.kotlin.baseActivity.MchBaseActivity
import com.bravinex.framework.kotlin.baseActivity.MchBaseTvActivity
import com.bravinex.framework.kotlin.dialog.MchDialogTool
import com.bravinex.framework.kotlin.dslBuilder.HttpCallBackBuilder
import com.bravinex.framework.kotlin.utils.MchCommon
import com.bravinex.framework.kotlin.utils.showHttpDialog
import com.bravinex.framework.kotlin.utils.httpThrowableToString
import com.bravinex.framework.kotlin.utils.logCatI

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 *描述: 网络请求管理类
 */
class HttpManager private constructor() {

    /**
     * writeTime feeds both the write and the read timeout in init, so 5 means a five-minute limit
     * on each, while connects give up after 40 seconds.
     */
    private val connectTime = 40 //与服务器的链接时间（秒）
    private val writeTime = 5 //读写超时时间（分钟）

    companion object {
        /**
         * Kotlin's default lazy mode is synchronized, so the instance, and with it the builder, is
         * created once on first access.
         */
        val instance: HttpManager by lazy { HttpManager() }
    }

    /**
     * getService uses this as its default url, so it must be assigned before any call that omits
     * url.
     */
    var baseUrl: String? = null

    /**
     * This is kept as a builder, not a client: each request and each service calls build(),
     * getting a new OkHttpClient with the current settings.
     */
    val okHttpClient: OkHttpClient.Builder

    init {
        logCatI("初始化okHttpClient")
        okHttpClient = OkHttpClient().newBuilder().connectTimeout(connectTime.toLong(), TimeUnit.SECONDS)
                .writeTimeout(writeTime.toLong(), TimeUnit.MINUTES)
                .readTimeout(writeTime.toLong(), TimeUnit.MINUTES)
                .retryOnConnectionFailure(true)
    }

    /**
     * @param activity 绑定上下文，可为空为空后再生命周期结束时不会销毁，可能会出现内存泄漏
     */
    fun <T> httpCall(activity: Context? = null, observable: Observable<T>, listener: HttpCallBackBuilder<T>.() -> Unit, dialogTag: Boolean = false, title: String = "") {

        // With no context the request has no lifecycle binding, and dialogTag and title are
        // ignored.
        if (activity != null) {
            activity.httpCall(observable, listener, dialogTag, title)
        } else {
            logCatI("直接请求")
            observable.httpCall(listener)
        }
    }

    /**
     * When method is true the map is sent as a form POST body; when false it goes into the GET
     * query string.
     */
    fun httpStringCall(activity: Context? = null, url: String, map: Map<String, String>? = null, method: Boolean = false, listener: HttpCallBackBuilder<String>.() -> Unit, dialogTag: Boolean = false, title: String = "") {
        // The create block runs on subscription, and subscribeOn moves the request building onto
        // the IO scheduler, while enqueue delivers the callbacks on OkHttp's own threads.
        Observable.create(ObservableOnSubscribe {
            val builder = FormBody.Builder()
            var getUrl = url
            if (map != null) {
                var post = 0
                for ((key, value) in map) {
                    if (method) {
                        builder.add(key, value)
                    } else {
                        // The first pair adds "?" and later pairs "&": url with {a=1, b=2} becomes
                        // url?a=1&b=2. Values are URL-encoded.
                        getUrl = if (post == 0) url +"?"+key +"="+URLEncoder.encode(value, "UTF-8")
                             else getUrl +"&"+key +"="+URLEncoder.encode(value, "UTF-8")
                         post++
                    }
                }
            }

            // A POST uses the plain url, whereas a GET uses getUrl, which stays equal to url when
            // map is null or empty.
            val request = if (method) {
                Request.Builder()
                        .url(url)
                        .post(builder.build())
                        .build()
            } else {
                Request.Builder()
                        .url(getUrl)
                        .get()
                        .build()
            }
            // A new client is built from the shared builder on every call.
            val call = okHttpClient.build().newCall(request)
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, es: IOException) {
                    it.onError(es)
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        // string() reads the whole body into memory and closes it, so only the
                        // error branch needs an explicit close.
                        it.onNext(response.body!!.string())
                        it.onComplete()
                    } else {
                        // The error text is the code and message joined by a comma, for example
                        // "404,Not Found".
                        it.onError(RuntimeException(response.code.toString() + "," + response.message))
                        response.close()
                    }
                }
            })
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())

                .subscribe(object : Observer<String> {
                    // This runs before the request starts; the Disposable goes into what get()
                    // returns, and the dialog also receives it.
                    override fun onSubscribe(d: Disposable) {
                        if (activity != null) {
                            if (activity is MchBaseActivity) {
                                activity.get().add(d)
                            }
                            if (activity is MchBaseTvActivity) {
                                activity.get().add(d)
                            }
                            if (dialogTag) {
                                activity.showHttpDialog(d, title)
                            }
                        }
                    }

                    override fun onNext(o: String) {
                        try {
                            if (dialogTag) {
                                MchDialogTool.dismiss()
                            }
                            // The listener lambda is applied to a fresh builder on each delivery,
                            // so whichever handlers it sets are the ones invoked.
                            val builder = HttpCallBackBuilder<String>()
                            builder.listener()
                            builder.mSuccess?.invoke(o)
                        } catch (e: Exception) {
                            // An exception thrown by the success handler is routed here, so the
                            // failure handler receives its text.
                            onError(e)
                        }

                    }

                    override fun onError(e: Throwable) {
                        logCatI(e.toString(), "onError")
                        // httpThrowableToString is preferred, and a null or blank result falls
                        // back to e.toString().
                        val errorStr = e.httpThrowableToString()
                                ?.takeIf { it.isNotBlank() }?: e.toString()
                        if (dialogTag) {
                            MchDialogTool.dismiss()
                        }
                        val builder = HttpCallBackBuilder<String>()
                        builder.listener()
                        builder.mFailure?.invoke(errorStr)

                    }

                    override fun onComplete() {}
                })
    }

    //创建集合传递post请求body体  这里暂时只适应于网络传空文件
    fun getMultipartBodyNull(): MultipartBody.Part {
        // This is a part with an empty name and empty value, used when a file list has nothing to
        // send.
        return MultipartBody.Part.createFormData("", "")
    }

    fun getRequestStringBody(value: String): RequestBody {
        return value.toRequestBody("text/plain".toMediaTypeOrNull())
    }

    fun getRequestJsonBody(jsonStr:String):RequestBody{
        return jsonStr.toRequestBody("application/json".toMediaTypeOrNull())
    }

    fun getRequestBody(type: String, jsonStr: String): RequestBody {
        // The type string is parsed by OkHttp; if it cannot be parsed the media type is null.
        return jsonStr.toRequestBody(type.toMediaTypeOrNull())
    }

    //创建一个文件集合传递post请求body体
    fun getMultipartBody(srt: String, file: File, progressListener: ((writeLength: Long, totalLength: Long) -> Unit)? = null): MultipartBody.Part {
        val requestBody = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
        return if (progressListener == null) {
            MultipartBody.Part.createFormData(srt, file.name, requestBody)
        } else {
            // The wrapper lets the listener see written and total byte counts during upload.
            MultipartBody.Part.createFormData(srt, file.name, ProgressRequestBody(requestBody, progressListener))
        }
    }

    //创建多个文件集合传递post请求body体
    fun getMultipartBody(srt: String, files: List<File>, progressListener: ((writeLength: Long, totalLength: Long) -> Unit)? = null): List<MultipartBody.Part> {
        // Every file becomes a part under the same field name srt and shares one progress
        // listener.
        val parts = arrayListOf<MultipartBody.Part>()
        for (file in files) {
            parts.add(getMultipartBody(srt, file, progressListener))
        }
        // An empty file list yields a single empty part, so the returned list always has at least
        // one element.
        if (parts.isEmpty()) {
            parts.add(getMultipartBodyNull())
        }
        return parts
    }

    /**
     * The default url is evaluated at call time, and baseUrl!! throws NullPointerException before
     * the emptiness check if baseUrl was never set.
     */
    fun <T> getService(serviceClass: Class<T>, url: String = baseUrl!!, builder: OkHttpClient? = null): T {
        if (MchCommon.isEmpty(url)) {
            throw RuntimeException("接口地址没有初始化")
        }
        // A client passed in replaces the shared timeouts entirely for that service.
        return if (builder == null) {
            createService(serviceClass, url, okHttpClient.build())
        } else {
            createService(serviceClass, url, builder)
        }
    }

    private fun <T> createService(serviceClass: Class<T>, baseUrl: String?, client: OkHttpClient): T {
        // The Gson converter and the RxJava3 adapter let service methods return Observables of
        // parsed objects, and Retrofit rejects a base URL that does not end in "/".
        val retrofit = Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .baseUrl(baseUrl!!)
                .build()
        return retrofit.create(serviceClass)
    }


}
