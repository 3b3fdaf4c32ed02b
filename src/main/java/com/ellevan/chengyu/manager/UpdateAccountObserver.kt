/*
 * Logs the outcome of a Completable update of a PermissionUserEntitiy: the error message on
 * failure, or the user id and isConvertVip of the bean given at construction.
 */
package com.ellevan.chengyu.manager

import com.ellevan.chengyu.db.entity.PermissionUserEntitiy
import common.utils.log.AppLog
import io.reactivex.CompletableObserver
import io.reactivex.disposables.Disposable

class UpdateAccountObserver(private val bean: PermissionUserEntitiy) : CompletableObserver {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
        AppLog.log("更新用户失败 :" + e.message)
    }

    override fun onComplete() {
        AppLog.log(
            "更新用户成功: " + bean.userId + " -- 是否兑换过：" + bean.isConvertVip
        )
    }
}
