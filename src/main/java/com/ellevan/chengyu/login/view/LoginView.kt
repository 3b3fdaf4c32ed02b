/*
 * Screen side of login; LoginPresenter reports a missing WeChat app through LoginError.
 */
package com.ellevan.chengyu.login.view

interface LoginView {
    fun LoginError(msg: String)
    fun LoginSuccess(from: String, funName: String)
}
