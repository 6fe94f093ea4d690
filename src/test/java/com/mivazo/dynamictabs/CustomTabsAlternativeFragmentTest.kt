/*
 * Each test gets a fresh MainActivity from AppLauncher with both services set to NOBODY, so both
 * windows load their pages with the locally generated id. The tests then reach the window
 * fragments through their WebViews. They call the WebView and chrome clients directly and read
 * Robolectric's shadows to check back navigation, the notification permission toasts, the WebView
 * settings, where links go, new windows and image picking. The helpers look views up again on
 * every read, so they always point into the activity that the latest launch produced.
 */
package com.mivazo.dynamictabs

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import androidx.browser.customtabs.CustomTabsIntent
import com.mivazo.dynamictabs.AppLauncher.Companion.NOBODY
import com.mivazo.dynamictabs.AppLauncher.Companion.idleFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CustomTabsAlternativeFragmentTest {

    /**
     * Set by launch() before each test; the permission test calls launch() a second time and
     * replaces it.
     */
    private lateinit var activity: MainActivity
    /**
     * A getter, not a stored value, so each read finds the WebView (R.id.infoView) inside the
     * window of the current activity; !! fails at once if that window has none.
     */
    private val first get() = AppLauncher.webView(activity, R.id.firstContainerView)!!
    private val second get() = AppLauncher.webView(activity, R.id.secContainerView)!!

    /**
     * Only VISIBLE counts as shown; GONE and INVISIBLE both count as hidden.
     */
    private fun shows(window: Int) = activity.findViewById<View>(window).visibility == View.VISIBLE

    /**
     * A main-frame GET with a user gesture, no redirect and no headers, so that
     * shouldOverrideUrlLoading decides on the URL alone.
     */
    private fun request(link: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(link)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Before
    fun launch() {
        // launch returns only after both WebViews have a URL, so every test starts with both pages
        // requested.
        activity = AppLauncher.launch(NOBODY, NOBODY)
    }

    @Test
    fun backGoesByTheWindowThatShows() {
        // Back while the second window shows is expected to return to the first window, not to
        // leave the app.
        activity.findViewById<View>(R.id.secWindowButton).performClick()
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(shows(R.id.firstContainerView))
        assertFalse(shows(R.id.secContainerView))

        // Two history entries give the first WebView somewhere to go back to, so back calls goBack
        // exactly once and the activity stays open.
        shadowOf(first).pushEntryToHistory(first.url)
        shadowOf(first).pushEntryToHistory("https://portal-one.example/next")
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(first).goBackInvocations)
        assertFalse(activity.isFinishing)

        // Once the WebView has no earlier page to go back to, back is expected to finish the
        // activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun eachAnswerToTheNotificationRequestIsToasted() {
        // The launch in @Before has already asked for POST_NOTIFICATIONS; the shadow keeps that
        // request so the test can answer it with the same request code.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // Lets the toast that the denial posts appear before the check.
        idleFor(100)
        assertEquals("FCM can't post notifications without POST_NOTIFICATIONS permission", ShadowToast.getTextOfLatestToast())

        // Granting the permission before a second launch covers the granted branch: the new
        // activity toasts the granted text.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        launch()
        assertEquals("Notifications permission granted", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theWebViewIsSetUpAndShownWhenItsPageFinishes() {
        assertTrue(first.settings.javaScriptEnabled)
        assertTrue(first.settings.domStorageEnabled)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, first.settings.mixedContentMode)
        // The WebView stays INVISIBLE until onPageFinished runs; Robolectric does not load the
        // page, so the test calls it.
        assertEquals(View.INVISIBLE, first.visibility)
        first.webViewClient.onPageFinished(first, first.url)
        assertEquals(View.VISIBLE, first.visibility)
    }

    @Test
    fun webLinksStayAndOtherSchemesGoToAnApp() {
        val client = first.webViewClient
        // false: the WebView loads web links itself.
        assertFalse(client.shouldOverrideUrlLoading(first, request("https://portal-one.example/page")))
        // true: the link is taken away from the WebView and started as an ACTION_VIEW intent on
        // the same URI.
        assertTrue(client.shouldOverrideUrlLoading(first, request("market://details?id=app")))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("market://details?id=app"), started.data)

        // With checkActivities(true), starting an intent that no activity resolves throws, so the
        // same link now shows the dialog, and its positive button reloads the page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(first, request("market://details?id=app")))
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Application not found", shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleFor(100)
        assertEquals(1, shadowOf(first).reloadInvocations)
    }

    @Test
    fun aNewWindowOnTheSecondPortalShowsTheFirstWindowAndElsewhereOpensACustomTab() {
        activity.findViewById<View>(R.id.secWindowButton).performClick()
        // While the second window is on its own portal, a bare Message that carries no transport
        // is enough: the request is expected to switch back to the first window.
        second.webChromeClient!!.onCreateWindow(second, false, true, Message.obtain())
        assertTrue(shows(R.id.firstContainerView))
        assertFalse(shows(R.id.secContainerView))

        second.loadUrl("https://elsewhere.example/offer")
        val transport = second.WebViewTransport()
        // Once the second window is on another site, the request is answered with true; the
        // Message has a main-looper target and a WebViewTransport, and idleFor delivers it so that
        // the transport receives the new popup WebView.
        assertTrue(second.webChromeClient!!.onCreateWindow(second, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport)))
        idleFor(100)
        val window = transport.webView
        assertTrue(window.webViewClient.shouldOverrideUrlLoading(window, request("https://elsewhere.example/popup")))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://elsewhere.example/popup"), started.data)
        // CustomTabsIntent puts EXTRA_SESSION into every intent it builds, so the extra tells a
        // Custom Tab apart from a plain ACTION_VIEW.
        assertTrue(started.hasExtra(CustomTabsIntent.EXTRA_SESSION))
    }

    @Test
    fun aPickedImageReachesTheWebViewAndACancelGivesNull() {
        // One entry per round, in order: index 0 for RESULT_OK, index 1 for RESULT_CANCELED.
        val answers = mutableListOf<Array<Uri>?>()
        for ((code, picked) in listOf(Activity.RESULT_OK to Intent().setData(Uri.parse("content://images/1")), Activity.RESULT_CANCELED to null)) {
            assertTrue(first.webChromeClient!!.onShowFileChooser(first, { answers.add(it) }, null))
            // The fragment starts a chooser for a result; the intent inside EXTRA_INTENT has to
            // ask for any image by GET_CONTENT.
            val chooser = shadowOf(activity).nextStartedActivityForResult.intent
            val content = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_GET_CONTENT to "image/*", content.action to content.type)
            // Returns the result as if the chooser had finished; idleFor lets it reach the
            // callback.
            shadowOf(activity).receiveResult(chooser, code, picked)
            idleFor(100)
        }
        assertEquals(listOf(Uri.parse("content://images/1")), answers[0]!!.toList())
        // A cancel has to answer the callback with null.
        assertNull(answers[1])
    }
}
