package com.mivazo.dynamictabs

import android.os.Looper
import android.view.View
import android.webkit.WebView
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer

/**
 * Starts the app as its host would: Robolectric builds MainActivity, the main looper runs until
 * both windows have loaded their pages, and each WebView finishes its page. Not a test: start.sh
 * runs it through main().
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun start() {
        val activity = launch()
        for ((name, window) in listOf("first" to R.id.firstContainerView, "second" to R.id.secContainerView)) {
            val webView = webView(activity, window)!!
            // The page finish is signalled by hand, since the fragment shows its WebView only
            // then.
            webView.webViewClient.onPageFinished(webView, webView.url)
            val shown = activity.findViewById<View>(window).visibility == View.VISIBLE
            println("$name window ${if (shown) "shows" else "hidden"}: ${webView.url} (WebView ${if (webView.visibility == View.VISIBLE) "visible" else "hidden"})")
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Exit code 0 only when start() passed, so start.sh can tell a failed launch.
            exitProcess(if (JUnitCore.runClasses(AppLauncher::class.java).wasSuccessful()) 0 else 1)
        }

        /** Nothing listens here: a service pointed at it can't be reached. */
        const val NOBODY = "http://127.0.0.1:1/"

        /** Points the IP and click service settings at the given servers, then launches. */
        fun launch(ipService: String, clickService: String): MainActivity = launch(launching(ipService, clickService).get())

        /** Points the settings at the given servers and starts MainActivity, not waiting for its windows. */
        fun launching(ipService: String, clickService: String): ActivityController<MainActivity> {
            // Set before setup(): Repository reads click.service.url when it is built, so a later
            // change doesn't reach an activity already created.
            System.setProperty("ip.service.url", ipService)
            System.setProperty("click.service.url", clickService)
            return launching()
        }

        fun launching(): ActivityController<MainActivity> {
            // The attention animations loop on every frame: the clock moves only through idleFor
            ShadowChoreographer.setPaused(true)
            return Robolectric.buildActivity(MainActivity::class.java).setup()
        }

        /** Runs the main looper until both windows' WebViews have a URL. */
        fun launch(activity: MainActivity = launching().get()): MainActivity {
            // The 20 s cap turns a window that never loads into a failed check rather than a hang.
            val deadline = System.currentTimeMillis() + 20_000
            while (webView(activity, R.id.firstContainerView)?.url == null || webView(activity, R.id.secContainerView)?.url == null) {
                check(System.currentTimeMillis() < deadline) { "the windows loaded no page" }
                // The clock is paused, so only this moves it, 100 ms at a time. The sleep gives
                // the IO threads real time to answer.
                idleFor(100)
                Thread.sleep(10)
            }
            return activity
        }

        fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

        /**
         * Null while the window has no infoView yet; launch() waits through that.
         */
        fun webView(activity: MainActivity, window: Int): WebView? =
            activity.findViewById<View>(window).findViewById(R.id.infoView)
    }
}
