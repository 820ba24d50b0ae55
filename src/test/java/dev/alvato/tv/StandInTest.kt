package dev.alvato.tv

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Before
import standin.StandIn

/** Base of the tests that talk to the stand-in server: started per test, the app's hosts pointed at it. */
abstract class StandInTest {
    lateinit var server: StandIn
    val http: OkHttpClient = OkHttpClient.Builder().addInterceptor(StandInHosts).build()

    @Before fun startStandIn() {
        server = StandIn.start()
        System.setProperty("alvato.standin", server.base)
    }

    @After fun stopStandIn() {
        System.clearProperty("alvato.standin")
        server.close()
    }

    /** The user's step on another device: links the PIN shown on the TV. */
    fun linkPin(code: String) {
        val req = Request.Builder().url("${server.base}/link?code=$code").post(ByteArray(0).toRequestBody()).build()
        http.newCall(req).execute().use { check(it.isSuccessful) { "link ${it.code}" } }
    }
}
