/*
 * Logs whether a Completable insert of user data completed or failed; the Disposable is not kept
 * and the error's details are not logged.
 */
package com.ellevan.chengyu.manager

import common.utils.log.AppLog
import io.reactivex.CompletableObserver
import io.reactivex.disposables.Disposable

class InsertAccountObserver : CompletableObserver {
    public override fun onSubscribe(d: Disposable) {
    }

    public override fun onError(e: Throwable) {
        AppLog.log("插入用户数据失败")
    }

    public override fun onComplete() {
        AppLog.log("插入用户数据成功")
    }
}
