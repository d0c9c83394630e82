/*
 * Runs a caller-supplied block on the RxJava io scheduler and delivers its result, errors and
 * lifecycle events to callbacks on the Android main thread. The constructor first lets the caller
 * fill an RxAsyncTaskCallBack through a DSL block. It then picks the Activity or Fragment overload
 * of observables, and both build the same single-value stream. On subscription the disposable is
 * handed to a supported host, the start callback runs and a progress dialog may be shown. The
 * dialog is dismissed on completion or error, before the matching callback fires.
 */
package com.bravinex.framework.kotlin.rxAndroid

import android.annotation.SuppressLint
import android.app.Activity
import androidx.fragment.app.Fragment
import com.bravinex.framework.kotlin.baseActivity.MchBaseActivity
import com.bravinex.framework.kotlin.baseActivity.MchBaseTvActivity
import com.bravinex.framework.kotlin.baseFragment.MchBaseFragment
import com.bravinex.framework.kotlin.baseFragment.MchBaseViewPageFragment
import com.bravinex.framework.kotlin.baseFragment.MchBottomSheetDialog
import com.bravinex.framework.kotlin.baseFragment.MchDialogFragment
import com.bravinex.framework.kotlin.dialog.HttpDialog
import com.bravinex.framework.kotlin.dialog.MchDialogTool
import com.bravinex.framework.kotlin.dslBuilder.RxAsyncTaskCallBack
import com.bravinex.framework.kotlin.utils.logCatE
import com.bravinex.framework.kotlin.utils.showHttpDialog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * <pre>
 *     Class: 处理rx异步回调
 * </pre>
 */
class MchRxAsyncTask<T> @JvmOverloads constructor(context: Any? = null,
                                                  callBack: RxAsyncTaskCallBack<T>.() -> Unit,
                                                  title: String = "处理中，请稍后", dialogTag: Boolean = false) {
    private lateinit var rxAsyncTaskCallBack: RxAsyncTaskCallBack<T>
    private lateinit var okHttpDialog: HttpDialog

    init {
        // The DSL block must run before observables, because the stream reads its listeners from
        // this field; apply stores the instance so the block and the stream share one object.
        callBack(RxAsyncTaskCallBack<T>().apply { rxAsyncTaskCallBack = this })
        if (context is Activity) {
            // A context that is neither an Activity nor a Fragment, including the default null,
            // starts no work, and no callback is ever invoked.
            observables(context, title, dialogTag)
        } else if (context is Fragment) {
            observables(context, title, dialogTag)
        }
    }

    @SuppressLint("CheckResult")
    private fun observables(fragment: Fragment, title: String, dialogTag: Boolean) {
        Observable.create(ObservableOnSubscribe<T> { e ->
            try {
                // Runs on an io thread. A missing thread listener gives null here, which is
                // handled the same as a listener that returns null.
                val data: T? = rxAsyncTaskCallBack.mOnThreadListener?.invoke()
                if (data != null) {
                    e.onNext(data)
                } else {
                    // A null result becomes a NullPointerException so the stream ends in onError
                    // instead of emitting nothing; a listener returning null leads to
                    // mOnErrorListener receiving that exception's string.
                    throw NullPointerException()
                }
                // Only reached after onNext, so each successful run emits exactly one value and
                // then completes.
                e.onComplete()
            } catch (e1: Exception) {
                e.onError(e1)
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<T> {
                override fun onSubscribe(d: Disposable) {
                    try {
                        // Only these four fragment types pass the disposable to the container
                        // their get() returns; any other Fragment still runs the task but keeps no
                        // reference to d.
                        fragment?.let { host ->
                            when (host) {
                                is MchBaseFragment -> host.get().add(d)
                                is MchBaseViewPageFragment -> host.get().add(d)
                                is MchDialogFragment -> host.get().add(d)
                                is MchBottomSheetDialog -> host.get().add(d)
                                else -> {
                                }
                            }
                            // The start listener runs on the thread that constructed this object,
                            // before any dialog is shown.
                            rxAsyncTaskCallBack.mOnStartListener?.invoke()
                            if (dialogTag) {
                                // The dialog is attached to the fragment's activity and receives
                                // d; if the fragment has no activity, no dialog appears, yet
                                // onComplete and onError still call dismiss.
                                fragment.activity?.showHttpDialog(d, title)
                            }
                        } ?: run { rxAsyncTaskCallBack.mOnStartListener?.invoke() }
                    } catch (e: Exception) {
                        // Failures from registration, the start listener or the dialog are routed
                        // to this observer's own onError, so the dialog is dismissed and the error
                        // listener notified.
                        onError(e)
                    }
                }

                override fun onNext(value: T) {
                    // Called on the main thread with the non-null value produced by the thread
                    // listener.
                    rxAsyncTaskCallBack.mOnUiListener?.invoke(value)
                }

                override fun onError(e: Throwable) {
                    logCatE(e.toString(), "error:")
                    // The progress dialog closes on failure as it does on completion.
                    if (dialogTag) {
                        MchDialogTool.dismiss()
                    }
                    // Only the exception's string reaches the caller, not the Throwable itself.
                    rxAsyncTaskCallBack.mOnErrorListener?.invoke(e.toString())
                }

                override fun onComplete() {
                    if (dialogTag) {
                        MchDialogTool.dismiss()
                    }
                    // Runs after the UI listener, because the emitter signals onComplete only
                    // after onNext.
                    rxAsyncTaskCallBack.mOnCompletedListener?.invoke()
                }
            })
    }

    @SuppressLint("CheckResult")
    private fun observables(activity: Activity, title: String, dialogTag: Boolean) {
        // Same pipeline as the Fragment overload, with activity types used for disposable
        // registration and the activity itself hosting the dialog.
        Observable.create(ObservableOnSubscribe<T> { e ->
            try {
                val data: T? = rxAsyncTaskCallBack.mOnThreadListener?.invoke()
                if (data != null) {
                    e.onNext(data)
                } else {
                    throw NullPointerException()
                }
                e.onComplete()
            } catch (e1: Exception) {
                e.onError(e1)
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<T> {
                override fun onSubscribe(d: Disposable) {
                    try {
                        // Only MchBaseActivity and MchBaseTvActivity receive the disposable; other
                        // activities run the task untracked.
                        activity?.let { host ->
                            when (host) {
                                is MchBaseActivity -> host.get().add(d)
                                is MchBaseTvActivity -> host.get().add(d)
                                else -> {
                                }
                            }
                            rxAsyncTaskCallBack.mOnStartListener?.invoke()
                            if (dialogTag)
                                // The if has no braces, so only this dialog call depends on
                                // dialogTag, and it runs after the start listener.
                                activity.showHttpDialog(d, title)
                        } ?: run {
                            rxAsyncTaskCallBack.mOnStartListener?.invoke()
                        }
                    } catch (e: Exception) {
                        onError(e)
                    }
                }

                override fun onNext(value: T) {
                    rxAsyncTaskCallBack.mOnUiListener?.invoke(value)
                }

                override fun onError(e: Throwable) {
                    logCatE(e.toString(), "error:")
                    if (dialogTag) {
                        MchDialogTool.dismiss()
                    }
                    rxAsyncTaskCallBack.mOnErrorListener?.invoke(e.toString())
                }

                override fun onComplete() {
                    if (dialogTag) {
                        MchDialogTool.dismiss()
                    }
                    rxAsyncTaskCallBack.mOnCompletedListener?.invoke()
                }
            })
    }

}
