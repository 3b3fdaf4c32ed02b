package com.ellevan.chengyu.login.view

/**
 * The type under which the login screen holds its presenter.
 */
interface Presenter
