/*
 * Launches MainActivity through AppLauncher, mostly with both services set to NOBODY. The tests
 * check what the windows hold and load, the window-switch buttons, the attention animations, and
 * launches or closes that come before the click is known. AppLauncher pauses the Choreographer, so
 * animation time moves only through idleFor. Two tests control the IP service with a local
 * ServerSocket: the lookup waits until answerIp replies, which places the answer at a chosen point
 * in the lifecycle.
 */
package com.mivazo.dynamictabs

import android.content.Context
import android.os.Bundle
import android.view.View
import com.mivazo.dynamictabs.AppLauncher.Companion.NOBODY
import com.mivazo.dynamictabs.AppLauncher.Companion.idleFor
import java.net.ServerSocket
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun eachWindowLoadsItsPortalWithTheLocalClickId() {
        val activity = AppLauncher.launch(NOBODY, NOBODY)
        // The locally generated id is kept under "unicId" in "userDat"; !! fails if the launch
        // saved none.
        val id = activity.getSharedPreferences("userDat", Context.MODE_PRIVATE).getString("unicId", null)!!
        for (window in listOf(R.id.firstContainerView, R.id.secContainerView)) {
            assertTrue(activity.supportFragmentManager.findFragmentById(window) is CustomTabsAlternativeFragment)
        }
        assertEquals("https://portal-one.example?&unic_click=$id&push=", AppLauncher.webView(activity, R.id.firstContainerView)!!.url)
        assertEquals("https://portal-two.example/?userId=$id", AppLauncher.webView(activity, R.id.secContainerView)!!.url)
    }

    @Test
    fun theButtonsSwitchWindows() {
        val activity = AppLauncher.launch(NOBODY, NOBODY)
        val first = activity.findViewById<View>(R.id.firstContainerView)
        val second = activity.findViewById<View>(R.id.secContainerView)
        activity.findViewById<View>(R.id.secWindowButton).performClick()
        // Switching hides the other window with GONE, not INVISIBLE.
        assertEquals(View.GONE to View.VISIBLE, first.visibility to second.visibility)
        // Robolectric's WebView takes no focus: its fragment's focus() logs the request
        assertEquals("Focus", ShadowLog.getLogsForTag("TEST_TAG").last().msg)
        activity.findViewById<View>(R.id.firstWindowButton).performClick()
        assertEquals(View.VISIBLE to View.GONE, first.visibility to second.visibility)
    }

    @Test
    fun theAttentionAnimationsRunUntilTheSecondWindowIsOpened() {
        val activity = AppLauncher.launch(NOBODY, NOBODY)
        val highlight = activity.findViewById<View>(R.id.colorBack)
        val image = activity.findViewById<View>(R.id.imageView)
        // After 500 ms the highlight animation is running and the image is scaled below full size.
        idleFor(500)
        assertTrue(highlight.animation.hasStarted() && !highlight.animation.hasEnded())
        assertTrue(image.scaleX < 1f)

        activity.findViewById<View>(R.id.secWindowButton).performClick()
        // Opening the second window records FirstClick as false, and that flag keeps later
        // launches quiet.
        assertFalse(activity.getSharedPreferences("userDat", Context.MODE_PRIVATE).getBoolean("FirstClick", true))
        // 200 × 100 ms gives 20 s of looper time for running animations to finish: the highlight
        // is cleared at alpha 0 and the image is back at scale 1.
        repeat(200) { idleFor(100) }
        assertEquals(null to 0f, highlight.animation to highlight.alpha)
        assertEquals(1f, image.scaleX)
        // Another 500 ms shows that nothing starts again.
        idleFor(500)
        assertEquals(null to 1f, highlight.animation to image.scaleX)

        // A new launch reads FirstClick as false, so neither animation starts.
        val next = AppLauncher.launch(NOBODY, NOBODY)
        idleFor(500)
        assertEquals(null, next.findViewById<View>(R.id.colorBack).animation)
        assertEquals(1f, next.findViewById<View>(R.id.imageView).scaleX)
    }

    /** Answers the one IP request that comes to the service, on its own thread. */
    private fun answerIp(ipService: ServerSocket) = thread {
        // Accepts exactly one connection, so each call answers one request and a second request
        // needs a second call.
        ipService.accept().use { client ->
            val request = client.getInputStream().bufferedReader()
            // Reads request headers up to the blank line, or the end of the stream, before
            // replying.
            while (!request.readLine().isNullOrEmpty()) {}
            // Content-Length 7 matches the seven-byte body; use closes the connection after the
            // write.
            client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 7\r\n\r\n1.2.3.4".toByteArray())
        }
    }

    @Test
    fun aTapOrALeaveBeforeTheClickIsKnownBreaksNothing() {
        // Port 0 gives a free port; nothing answers on it until answerIp runs, so the lookup stays
        // pending.
        ServerSocket(0).use { ipService ->
            val ipServiceUrl = "http://127.0.0.1:${ipService.localPort}/"
            // launching does not wait for the windows, so the tap below comes before the click is
            // known.
            val controller = AppLauncher.launching(ipServiceUrl, NOBODY)
            val activity = controller.get()
            activity.findViewById<View>(R.id.secWindowButton).performClick()
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.secContainerView).visibility)

            // The answer comes once the app is in the background: its windows still open
            controller.pause().saveInstanceState(Bundle()).stop()
            answerIp(ipService)
            AppLauncher.launch(activity)

            // Closed while asking: nothing is saved, so that the next launch asks again
            val saved = activity.getPreferences(Context.MODE_PRIVATE)
            // Clears whatever the first activity saved, so the check below sees only what the
            // second one might write.
            saved.edit().clear().commit()
            // This activity is destroyed before its IP lookup is answered; 20 rounds of looper
            // time then give any late save the chance to run.
            AppLauncher.launching(ipServiceUrl, NOBODY).pause().stop().destroy()
            answerIp(ipService)
            repeat(20) { idleFor(100); Thread.sleep(10) }
            assertEquals(null, saved.getString("clid", null))
        }
    }

    @Test
    fun theAttentionLoopsEndWithTheActivity() {
        val controller = AppLauncher.launching(NOBODY, NOBODY)
        val image = AppLauncher.launch(controller.get()).findViewById<View>(R.id.imageView)
        // After destroy, 3 s of looper time return the image to scale 1, and a further 300 ms
        // shows that the loop does not start again.
        controller.pause().stop().destroy()
        repeat(30) { idleFor(100) }
        assertEquals(1f, image.scaleX)
        idleFor(300)
        assertEquals(1f, image.scaleX)
    }
}
