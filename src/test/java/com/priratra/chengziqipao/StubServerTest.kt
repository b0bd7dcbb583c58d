/*
 * Fetches the same categories endpoint twice and requires identical bodies. The first fetch goes
 * through a Ktor client on the OkHttp engine to one host name, the second through plain OkHttp to
 * another. Both clients must therefore resolve those names and complete TLS from the test JVM.
 */
package com.priratra.chengziqipao

import android.app.Application
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The stand-in server reached by host name over TLS from the Robolectric test JVM (hosts file + trust store). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StubServerTest {
    @Test
    fun ktorAndOkHttpReachTheServerByName() {
        // use closes the Ktor client once the body is read.
        val viaKtor = runBlocking { HttpClient(OkHttp).use { it.get("https://api.example/api/categories").bodyAsText() } }
        // The body is expected to be a JSON array and is passed as the assertion message.
        assertTrue(viaKtor, viaKtor.trim().startsWith("["))
        val request = Request.Builder().url("https://books.example/api/categories").build()
        // execute is synchronous; use closes the response after its body is read.
        val viaOkHttp = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
        assertEquals(viaKtor, viaOkHttp)
    }
}
