package com.ellevan.chengyu.manager

import com.google.gson.reflect.TypeToken
import com.ellevan.chengyu.db.entity.PermissionUserEntitiy
import com.ellevan.chengyu.db.entity.ResponseData

/**
 * Keeps the generic type ResponseData<PermissionUserEntitiy?> at runtime so Gson can parse a
 * response into it despite type erasure.
 */
class PermissionUserTypeToken : TypeToken<ResponseData<PermissionUserEntitiy?>>() {
}
