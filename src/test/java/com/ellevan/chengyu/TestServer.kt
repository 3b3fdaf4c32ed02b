package com.ellevan.chengyu

import android.os.Looper
import com.ellevan.chengyu.db.entity.PermissionUserEntitiy
import com.ellevan.chengyu.db.entity.ResponseData
import com.ellevan.chengyu.manager.AccountManager
import com.ellevan.chengyu.manager.PermissionUserTypeToken
import com.ellevan.chengyu.stubserver.StubServer
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicReference

/**
 * The stub server that the tests of one JVM share, and the helpers they use with it.
 */
object TestServer {
    lateinit var server: StubServer
        private set

    /** Starts the server once, on a free port, and points the app's base.url at it. */
    @JvmStatic
    fun ensureStarted(): StubServer {
        if (!::server.isInitialized) server = StubServer.start(0)
        System.setProperty("base.url", server.baseUrl())
        return server
    }

    /**
     * Logs the app in as [phone] through AccountManager, with the captcha that the SMS stand-in got;
     * returns the userId.
     */
    @JvmStatic
    fun loginAs(phone: String): String {
        ensureStarted()
        val sent = AtomicReference<String>()
        AccountManager.getInstance().sendCaptcha(phone, callback(sent))
        await { sent.get() != null }
        val reply = AtomicReference<String>()
        AccountManager.getInstance().loginByPhone(RuntimeEnvironment.getApplication(), phone,
            server.lastCaptcha(phone), callback(reply))
        await { reply.get() != null }
        if (reply.get().startsWith("error: ")) throw AssertionError("login failed: " + reply.get())
        val data: ResponseData<PermissionUserEntitiy?>? =
            AccountManager.getInstance().mGson.fromJson(reply.get(), PermissionUserTypeToken().type)
        return data?.data?.userId ?: throw AssertionError("login failed: " + reply.get())
    }

    /** Sleeps and idles the main looper until [condition] holds; fails after [timeoutMs]. */
    @JvmStatic
    @JvmOverloads
    fun await(timeoutMs: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        shadowOf(Looper.getMainLooper()).idle()
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("condition not met within $timeoutMs ms")
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun callback(result: AtomicReference<String>) = object : AccountManager.QueryCallback {
        override fun querySuccess(json: String) = result.set(json)
        override fun queryError(msg: String) = result.set("error: $msg")
    }
}
