/*
 * Runs network work through RxJava and hands the outcome to a listener configured with the
 * HttpCallBackBuilder DSL. Every variant subscribes on the IO scheduler and delivers on the
 * Android main thread. Results go to mSuccess, and failures reach mFailure as a string. The
 * Context variants also register the subscription's Disposable with MchBaseActivity or
 * MchBaseTvActivity, and when dialogTag is set they show a dialog on subscribe and dismiss it on
 * success or error. The url variants build an OkHttp GET or form POST themselves, emit the body
 * text, and either parse it into clazz with Gson or pass it on raw.
 */
package com.bravinex.framework.kotlin.httpData

import android.content.Context
import com.bravinex.framework.kotlin.baseActivity.MchBaseActivity
import com.bravinex.framework.kotlin.baseActivity.MchBaseTvActivity
import com.bravinex.framework.kotlin.dialog.MchDialogTool
import com.bravinex.framework.kotlin.dslBuilder.HttpCallBackBuilder
import com.bravinex.framework.kotlin.utils.httpThrowableToString
import com.bravinex.framework.kotlin.utils.logCatI
import com.bravinex.framework.kotlin.utils.showHttpDialog
import com.google.gson.Gson
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.IOException
import java.net.URLEncoder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

/**
 * Plain Observable variant: no Disposable is kept and no dialog is shown, so the subscription is
 * not tied to any screen. The listener lambda is applied to a fresh HttpCallBackBuilder at each
 * callback, so it runs again for every success or failure.
 */
fun <T> Observable<T>.httpCall(listener:HttpCallBackBuilder<T>.()->Unit){
    this.subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : Observer<T> {

            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: T) {
                try {
                    // A null item is reported as a failure, so the success callback never receives
                    // null.
                    if (t == null) {
                        onError(Throwable("数据处理异常..."))
                    } else {
                        HttpCallBackBuilder<T>().apply(listener).run {
                            mSuccess?.run {
                                invoke(t)
                            }
                        }
                    }
                }catch (e:Exception){
                    // An exception thrown by the success callback itself is also routed to
                    // onError, so the failure callback can fire after the success callback has
                    // partly run. The exception is rewrapped as a Throwable carrying only its
                    // toString text.
                    onError(Throwable(e.toString()))
                }
            }

            override fun onError(e: Throwable) {
                val errorStr = e.toString()
                logCatI(errorStr, "onError")
                // httpThrowableToString gives the preferred message. If it returns null or a blank
                // string, the raw toString, e.g. "java.io.IOException: timeout", is used instead.
                val errorValue = e.httpThrowableToString()?.takeIf { it.isNotBlank() } ?: errorStr
                HttpCallBackBuilder<T>().apply(listener).run {
                    // mFailure is optional; if the listener did not set it, the error is only
                    // logged.
                    mFailure?.invoke( errorValue)
                }

            }
        })
}

/**
 * Same pipeline as the Observable extension, but bound to this Context. With dialogTag left false,
 * no dialog is shown or dismissed.
 */
fun <T> Context.httpCall(observable: Observable<T>,listener: HttpCallBackBuilder<T>.() -> Unit,dialogTag:Boolean=false,title:String=""){
    observable
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : Observer<T> {
            override fun onSubscribe(d: Disposable) {
                // Only the two base activity types collect the Disposable in the container
                // returned by get(); any other Context gets no automatic disposal.
                when (this@httpCall) {
                    is MchBaseActivity -> {
                        this@httpCall.get().add(d)
                    }
                    is MchBaseTvActivity -> {
                        this@httpCall.get().add(d)
                    }
                }
                if (dialogTag){
                    // showHttpDialog is given the Disposable together with title.
                    showHttpDialog(d,title)
                }
            }

            override fun onNext(t: T) {
                try {
                    // The dialog is dismissed before the null check and before the callback, so it
                    // closes on the success path too. On the null path onError is then called and
                    // dismisses again.
                    if (dialogTag)MchDialogTool.dismiss()
                    if (t == null) {
                        onError(Throwable("数据处理异常..."))
                    } else {
                        HttpCallBackBuilder<T>().apply(listener).run {
                            mSuccess?.run {
                                invoke(t)
                            }
                        }
                    }
                }catch (e:Exception){
                    onError(Throwable(e.toString()))
                }
            }

            override fun onError(e: Throwable) {
                val errorStr = e.toString()
                logCatI(errorStr, "onError")
                val errorValue = e.httpThrowableToString()?.takeIf { it.isNotBlank() } ?: errorStr
                // Dismissed before mFailure runs.
                if (dialogTag)MchDialogTool.dismiss()
                HttpCallBackBuilder<T>().apply(listener).run {
                    mFailure?.invoke( errorValue)
                }

            }

            override fun onComplete() {

            }
        })

}

/**
 * Builds the request from url and map: method true means form POST and false means GET. clazz is
 * the Gson target type for the response body.
 */
fun <T> Context.httpCall(url:String, map: Map<String, String>? = null,method:Boolean=false,clazz: Class<T>, listener: HttpCallBackBuilder<T>.() -> Unit,dialogTag:Boolean=false,title:String=""){
    Observable
        .create<String> {  e->
            val formBody = FormBody.Builder()
            // getUrl collects the query string. The POST branch ignores it and uses url unchanged.
            var getUrl = url
            // POST sends the map as form fields, GET appends it as a query string
            map?.run {
                for ((index,entry) in entries.withIndex()) {
                    if (method) {
                        formBody.add(entry.key, entry.value)
                    }else {
                        if (index==0) {
                            // Keys are appended as given, values URL-encoded. Url "a/b" with map {k=1, p=2}
                            // gives "a/b?k=1&p=2". The first entry always adds "?".
                            getUrl+="?"+"${entry.key}=${URLEncoder.encode(entry.value, "UTF-8")}"
                        }else {
                            getUrl+="&"+"${entry.key}=${URLEncoder.encode(entry.value, "UTF-8")}"
                        }
                    }
                }
            }
            val request = when(method){
                // A POST with a null or empty map sends an empty form body.
                true-> Request.Builder().url(url).post(formBody.build()).build()
                false-> Request.Builder().url(getUrl).get().build()
            }
            // build() is called on HttpManager.instance.okHttpClient for every request, and
            // enqueue runs the call asynchronously. The emitter is therefore driven from OkHttp's
            // callback thread, not the IO scheduler thread.
            val call = HttpManager.instance.okHttpClient.build().newCall(request)
            call.enqueue(object : Callback{
                override fun onFailure(call: Call, es: IOException) {
                    e.onError(es)
                }
                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        // The body is read fully as a string and emitted once before completing,
                        // so the observer sees at most one onNext.
                        e.onNext(response.body!!.string())
                        e.onComplete()
                    } else {
                        // Responses outside 2xx become a RuntimeException whose message joins code
                        // and reason with a comma; 404 with message Not Found gives "404,Not
                        // Found".
                        e.onError(RuntimeException(response.code.toString() + "," + response.message))
                        // Only this branch closes the response explicitly; on success, string()
                        // consumes and closes the body.
                        response.close()
                    }
                }
            })
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : Observer<String>{
            override fun onSubscribe(d: Disposable) {
                when (this@httpCall) {
                    is MchBaseActivity -> {
                        this@httpCall.get().add(d)
                    }
                    is MchBaseTvActivity -> {
                        this@httpCall.get().add(d)
                    }
                }
                if (dialogTag){
                    showHttpDialog(d,title)
                }
            }

            override fun onNext(value: String) {
                try {
                    if (dialogTag)MchDialogTool.dismiss()
                    // Gson maps the JSON text onto clazz. Malformed JSON throws, and the exception
                    // is caught below.
                    val bean = Gson().fromJson(value, clazz)
                    if (bean == null) {
                        onError(Throwable("数据处理异常..."))
                    } else {
                        HttpCallBackBuilder<T>().apply(listener).run {
                            mSuccess?.run {
                                invoke(bean)
                            }
                        }
                    }
                }catch (e:Exception){
                    // Unlike the Observable variants, the caught exception is passed on as is, so
                    // httpThrowableToString sees its real type, such as a Gson parse exception.
                    onError(e)
                }
            }
            override fun onError(e: Throwable) {
                val errorStr = e.toString()
                logCatI(errorStr, "onError")
                val  errorValue = e.httpThrowableToString()?.takeIf { it.isNotBlank() } ?: errorStr
                if (dialogTag)MchDialogTool.dismiss()
                HttpCallBackBuilder<T>().apply(listener).run {
                    mFailure?.invoke( errorValue)
                }
            }

            override fun onComplete() {

            }

        })
}

/**
 * Same request path as the url httpCall, but the body text goes to mSuccess unparsed, so there is
 * no null check or parse failure.
 */
fun Context.httpCallString(url:String, map: Map<String, String>? = null,method:Boolean=false, listener: HttpCallBackBuilder<String>.() -> Unit,dialogTag:Boolean=false,title:String=""){
    Observable
        .create<String> {  e->
            val formBody = FormBody.Builder()
            var getUrl = url
            // POST sends the map as form fields, GET appends it as a query string
            map?.run {
                for ((index,entry) in entries.withIndex()) {
                    if (method) {
                        formBody.add(entry.key, entry.value)
                    }else {
                        if (index==0){
                            getUrl+="?"+"${entry.key}=${URLEncoder.encode(entry.value, "UTF-8")}"
                        }else {
                            getUrl+="&"+"${entry.key}=${URLEncoder.encode(entry.value, "UTF-8")}"
                        }
                    }
                }
            }
            val request = when(method){
                true-> Request.Builder().url(url).post(formBody.build()).build()
                false-> Request.Builder().url(getUrl).get().build()
            }
            val call = HttpManager.instance.okHttpClient.build().newCall(request)
            // Mirrors the callback in httpCall: success emits the body then completes, and a
            // non-2xx status emits an error with "code,message".
            call.enqueue(object : Callback{
                override fun onFailure(call: Call, es: IOException) {
                    e.onError(es)
                }
                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        e.onNext(response.body!!.string())
                        e.onComplete()
                    } else {
                        e.onError(RuntimeException(response.code.toString() + "," + response.message))
                        response.close()
                    }
                }
            })
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : Observer<String>{
            override fun onSubscribe(d: Disposable) {
                // The Disposable is registered before showHttpDialog runs, as in the other Context
                // variants.
                when (this@httpCallString) {
                    is MchBaseActivity -> {
                        this@httpCallString.get().add(d)
                    }
                    is MchBaseTvActivity -> {
                        this@httpCallString.get().add(d)
                    }
                }
                if (dialogTag){
                    showHttpDialog(d,title)
                }
            }

            override fun onNext(value: String) {
                try {
                    if (dialogTag)MchDialogTool.dismiss()
                    HttpCallBackBuilder<String>().apply(listener).run {
                        mSuccess?.run {
                            invoke(value)
                        }
                    }
                }catch (e:Exception){
                    // Only an exception from the success callback itself can land here.
                    onError(e)
                }
            }
            override fun onError(e: Throwable) {
                val errorStr = e.toString()
                logCatI(errorStr, "onError")
                val  errorValue = e.httpThrowableToString()?.takeIf { it.isNotBlank() } ?: errorStr
                if (dialogTag)MchDialogTool.dismiss()
                // A fresh builder again; the listener lambda runs once more just to read mFailure.
                HttpCallBackBuilder<String>().apply(listener).run {
                    mFailure?.invoke( errorValue)
                }
            }

            override fun onComplete() {

            }

        })
}
