package dev.alvato.tv

import java.io.File
import java.nio.file.Files
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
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

    /** The connection at [uri] goes away (its port refuses connections); the named hosts move to one that still answers. */
    fun refuse(uri: String) {
        server.refuse(uri)
        System.setProperty("alvato.standin", server.connections.first { it != uri })
    }

    /** Restarts the stand-in on a copy of its data changed by [edit]; the named hosts follow it. */
    fun restartWith(edit: (JSONObject) -> Unit) {
        server.close()
        server = startWith(edit)
        System.setProperty("alvato.standin", server.base)
    }

    companion object {
        /** Starts a stand-in on a copy of its data changed by [edit]. */
        fun startWith(edit: (JSONObject) -> Unit): StandIn {
            val dir = Files.createTempDirectory("standin").toFile()
            File(dir, "data.json").writeText(JSONObject(File("stubs/server/data.json").readText()).also(edit).toString())
            System.setProperty("standin.dir", dir.path)
            try { return StandIn.start() } finally { System.clearProperty("standin.dir") }
        }


        /** Where the named hosts go outside a stand-in's lifetime (the pom sets it for every test): nothing answers. */
        const val NOWHERE = "http://127.0.0.1:9"
    }
}
