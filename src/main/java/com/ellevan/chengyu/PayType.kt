/*
 * Payment methods for an order; PayManager sends the chosen constant's name as payType.
 */
package com.ellevan.chengyu

enum class PayType {
    WECHAT_PAY
}
