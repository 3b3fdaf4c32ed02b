package com.ellevan.chengyu.login.view

/**
 * The type under which a page holds its presenter.
 */
interface ViewTag
