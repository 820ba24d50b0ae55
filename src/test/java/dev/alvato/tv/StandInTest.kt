package dev.alvato.tv

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.rules.ExternalResource
import standin.StandIn

/** The stand-in server for one test, with the app's hosts pointed at it (a rule, so it is up before an activity starts). */
class StandInRule : ExternalResource() {
    lateinit var server: StandIn
    val http: OkHttpClient = OkHttpClient.Builder().addInterceptor(StandInHosts).build()

    override fun before() {
        server = StandIn.start()
        System.setProperty("alvato.standin", server.base)
    }

    override fun after() {
        System.setProperty("alvato.standin", NOWHERE)
        server.close()
    }

    /** The user's step on another device: links the PIN shown on the TV. */
    fun linkPin(code: String) {
        val req = Request.Builder().url("${server.base}/link?code=$code").post(ByteArray(0).toRequestBody()).build()
        http.newCall(req).execute().use { check(it.isSuccessful) { "link ${it.code}" } }
    }

    companion object {
        /** Where the named hosts go outside a stand-in's lifetime (the pom sets it for every test): nothing answers. */
        const val NOWHERE = "http://127.0.0.1:9"
    }
}
