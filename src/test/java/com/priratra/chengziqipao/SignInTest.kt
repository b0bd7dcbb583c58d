/*
 * Turns callback-based sign-in, device-id and config APIs into blocking calls. Each await makes a
 * CompletableFuture, hands it to a starter that wires a callback to complete it, and waits up to
 * 20 seconds. Failures are completed as plain values (an error String or an Exception) rather than
 * exceptionally, so the tests check the type of the result. The first test reads device ids, signs
 * in, checks the stored token, signs in again and fetches user info. The second fetches a welfare
 * config and checks how channel and sub-channel pick an entry.
 */
package com.priratra.chengziqipao

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.priratra.chengziqipao.api.manager.TokenManager
import com.priratra.chengziqipao.api.model.LoginResponse
import com.priratra.chengziqipao.api.service.UserService
import com.priratra.chengziqipao.utils.DeviceIDManager
import com.priratra.chengziqipao.utils.Tools
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Device sign-in, the stored-token check, a fresh sign-in once the token is rejected; the welfare config. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignInTest {
    /**
     * get throws a TimeoutException if no callback completes the future within 20 seconds.
     */
    private fun <T> await(start: (CompletableFuture<T>) -> Unit): T =
        CompletableFuture<T>().also(start).get(20, TimeUnit.SECONDS)

    /**
     * The result is a LoginResponse on success and the error String on failure.
     */
    private fun loginCallback(result: CompletableFuture<Any>) = object : UserService.LoginValidCallback {
        override fun onSuccess(response: LoginResponse) { result.complete(response) }
        override fun onError(error: String) { result.complete(error) }
    }

    /**
     * Failures are wrapped in an Exception so that they cannot be mistaken for an id string.
     */
    private fun idOf(get: (DeviceIDManager.IdCallback) -> Unit): Any = await { f ->
        get(object : DeviceIDManager.IdCallback {
            override fun onSuccess(id: String) { f.complete(id) }
            override fun onFailure(error: String) { f.complete(Exception(error)) }
        })
    }

    @Test
    fun deviceSignInTokenCheckAndRelogin() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContextHolder.context = app
        val tokens = TokenManager.getInstance(app)
        // Clearing the token first means the first validity check has no token, whatever earlier
        // runs stored.
        tokens.clearToken()
        val service = UserService(app)
        val boxId = idOf(DeviceIDManager::getBoxIdAsync) as String
        // OAID and UMID both fail before initUMConfigure; after it, the UMID resolves.
        assertTrue(idOf(DeviceIDManager::getOaidAsync) is Exception)
        assertTrue(idOf(DeviceIDManager::getUmidAsync) is Exception)
        DeviceIDManager.initUMConfigure()
        val umid = idOf(DeviceIDManager::getUmidAsync) as String
        assertNotEquals(boxId, umid)

        // Without a stored token the check fails at once; sign-in stores one.
        assertTrue(await<Any> { service.loginValidAndUmid(loginCallback(it)) } is String)
        val login = await<Any> { service.login("", umid, boxId, 2, 0, loginCallback(it)) } as LoginResponse
        assertNotNull(tokens.token)
        val valid = await<Any> { service.loginValidAndUmid(loginCallback(it)) } as LoginResponse
        // Checking the stored token must return the same user that sign-in created.
        assertEquals(login.showUserId, valid.showUserId)
        // The same device signs in to the same user.
        assertEquals(login.showUserId, (await<Any> { service.login("", umid, boxId, 2, 0, loginCallback(it)) } as LoginResponse).showUserId)

        // A token the server does not accept must also yield an error String.
        tokens.saveToken("not-a-token")
        assertTrue(await<Any> { service.loginValidAndUmid(loginCallback(it)) } is String)
        tokens.clearToken()
        assertTrue(await<Any> { service.login("", umid, boxId, 2, 0, loginCallback(it)) } is LoginResponse)
        // Errors complete as "error: ..." so that the assertion message shows them.
        val info = await<String> { f ->
            service.findUserInfo(object : UserService.FindUserInfoCallback {
                override fun onSuccess(userInfo: String) { f.complete(userInfo) }
                override fun onError(error: String) { f.complete("error: $error") }
            })
        }
        // The info is passed as the assertion message, so a failure prints what came back.
        assertTrue(info, info.contains(login.showUserId))
    }

    @Test
    fun welfareConfigMatchesChannelThenSubChannel() {
        val all = await<Any> { f ->
            Tools.fetchWelfareConfig("https://config.example/raw/master/welfare.json", object : Tools.WelfareConfigCallback {
                override fun onSuccess(json: JSONObject) { f.complete(json) }
                override fun onFailure(message: String) { f.complete(message) }
            })
        } as JSONObject
        // Channel 1 with sub-channel 2 gets the exact entry, and sub-channel 9 has none so the
        // channel's entry with subChannel 1 is used. Channel 7 has no entry at all, so the result
        // is null.
        assertEquals(2, Tools.matchWelfareConfig(all, 1, 2)!!.getInt("subChannel"))
        assertEquals(1, Tools.matchWelfareConfig(all, 1, 9)!!.getInt("subChannel"))
        assertEquals(null, Tools.matchWelfareConfig(all, 7, 1))
        val missing = await<Any> { f ->
            Tools.fetchWelfareConfig("https://config.example/raw/master/none.json", object : Tools.WelfareConfigCallback {
                override fun onSuccess(json: JSONObject) { f.complete(json) }
                override fun onFailure(message: String) { f.complete(message) }
            })
        }
        // A missing config file must come back through onFailure as a message String.
        assertTrue(missing is String)
    }
}
