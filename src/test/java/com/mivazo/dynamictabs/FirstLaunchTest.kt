/*
 * Starts ClickStub as a separate JVM process once per class and points the click service at it.
 * Its GET / reports the caller's address, and GET /ip/{ip} answers the click that stubs/clicks.tsv
 * records for that address. Each test launches MainActivity through AppLauncher and reads the two
 * windows' URLs and the activity's saved preferences. Together they cover a first launch with a
 * recorded click, the fallback to a generated id, a launch from saved data that asks no server,
 * and the empty push token.
 */
package com.mivazo.dynamictabs

import android.content.Context
import com.mivazo.dynamictabs.AppLauncher.Companion.NOBODY
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** First and later launches against the stubs/ stand-in for the IP and click services. */
@RunWith(RobolectricTestRunner::class)
class FirstLaunchTest {

    /**
     * Activity.getPreferences names its file after the activity class, so this reads what
     * MainActivity saved.
     */
    private val saved get() = RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)

    /**
     * The click service defaults to the stub; only the IP service changes between tests.
     */
    private fun urls(ipService: String, clickService: String = stub): Pair<String?, String?> {
        val activity = AppLauncher.launch(ipService, clickService)
        return AppLauncher.webView(activity, R.id.firstContainerView)!!.url to AppLauncher.webView(activity, R.id.secContainerView)!!.url
    }

    @Test
    fun firstLaunchOpensThePortalsOfTheClickRecordedForThisAddress() {
        // The id and the query come from the stubs/clicks.tsv row for the address that the stub
        // reported; push stays empty because getPushToken gives an empty string here, as the last
        // test shows.
        assertEquals(
            "https://portal-one.example?utm_source=search&utm_campaign=spring&unic_click=click-7f3a91&push=" to
                "https://portal-two.example/?userId=click-7f3a91",
            urls(stub)
        )
        // A successful lookup is saved, so later launches can skip both services.
        assertEquals("click-7f3a91", saved.getString("clid", null))
        assertEquals("utm_source=search&utm_campaign=spring", saved.getString("query", null))
    }

    @Test
    fun anAddressWithNoRecordedClickFallsBackToTheSameGeneratedId() {
        // With an unreachable IP service there is no click, so the query is empty; that leaves the
        // "?&" in the first URL.
        val (first, _) = urls(NOBODY)
        val id = first!!.substringAfter("unic_click=").substringBefore("&")
        assertNotEquals("", id)
        assertEquals("https://portal-one.example?&unic_click=$id&push=", first)
        // Clearing the saved click forces a fresh lookup, yet the same id comes back, so the
        // generated id is kept outside this preferences file.
        saved.edit().clear().commit()
        assertEquals("https://portal-two.example/?userId=$id", urls(NOBODY).second)
    }

    @Test
    fun aLaunchWithSavedDataAsksNoServer() {
        // With clid, query and push all saved, both services set to NOBODY still give complete
        // URLs, so no server was needed.
        saved.edit().putString("clid", "click-saved").putString("query", "a=1").putString("push", "token").commit()
        assertEquals(
            "https://portal-one.example?a=1&unic_click=click-saved&push=token" to "https://portal-two.example/?userId=click-saved",
            urls(NOBODY, NOBODY)
        )
    }

    @Test
    fun pushTokenIsEmptyWithoutFirebase() {
        assertEquals("", runBlocking { FirebaseRepository.getPushToken() })
    }

    companion object {
        private lateinit var server: Process
        private lateinit var stub: String

        @BeforeClass
        @JvmStatic
        fun startStub() {
            // Binding port 0 lets the OS choose a free port; the socket is closed at once so the
            // child process can bind it.
            val port = ServerSocket(0).use { it.localPort }
            // Runs the single-file source with this JVM's own java launcher; the relative paths
            // need the project root as the working directory, and inheritIO shows the stub's
            // output.
            server = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "stubs/ClickStub.java", "$port")
                .inheritIO().start()
            stub = "http://127.0.0.1:$port/"
            val deadline = System.currentTimeMillis() + 30_000
            // Connects until the stub accepts, and gives up after 30 s or as soon as the process
            // has exited.
            while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
                check(System.currentTimeMillis() < deadline && server.isAlive) { "stubs/ClickStub.java did not start" }
                Thread.sleep(100)
            }
        }

        @AfterClass
        @JvmStatic
        fun stopStub() {
            // Stops the stub after every test of the class has run.
            server.destroy()
        }
    }
}
