package com.mivazo.dynamictabs

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun servicesUnreachable() {
        System.setProperty("ip.service.url", "http://127.0.0.1:1/")
        System.setProperty("click.service.url", "http://127.0.0.1:1/")
    }

    @Test
    fun eachWindowLoadsItsPortalWithTheLocalClickId() {
        val activity = AppLauncher.launch()
        val id = activity.getSharedPreferences("userDat", Context.MODE_PRIVATE).getString("unicId", null)!!
        for (window in listOf(R.id.firstContainerView, R.id.secContainerView)) {
            assertTrue(activity.supportFragmentManager.findFragmentById(window) is CustomTabsAlternativeFragment)
        }
        assertEquals("https://portal-one.example?&unic_click=$id&push=", AppLauncher.webView(activity, R.id.firstContainerView)!!.url)
        assertEquals("https://portal-two.example/?userId=$id", AppLauncher.webView(activity, R.id.secContainerView)!!.url)
    }
}
