/*
 * Inflates the main layout through its generated binding and checks which view contains which, as
 * well as the starting visibility of both windows. It then clears one view's id and checks that
 * bind names the missing view by its resource name.
 */
package com.mivazo.dynamictabs.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ContextThemeWrapper
import com.mivazo.dynamictabs.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ActivityMainBindingTest {

    /**
     * The app theme wraps the context, so the layout's themed attributes resolve while it
     * inflates.
     */
    private val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_DynamicTabs))

    @Test
    fun inflateBindsEveryViewAndBindNamesTheMissingOne() {
        val binding = ActivityMainBinding.inflate(inflater)
        assertSame(binding.root, binding.main)
        assertSame(binding.secWindowButton, binding.colorBack.parent)
        assertSame(binding.secWindowButton, binding.imageView.parent)
        assertSame(binding.linearLayout, binding.firstWindowButton.parent)
        assertEquals(View.GONE, binding.secContainerView.visibility)
        assertEquals(View.VISIBLE, binding.firstContainerView.visibility)

        // With its id cleared, the button can no longer be found by id, so bind throws.
        binding.secWindowButton.id = View.NO_ID
        val error = runCatching { ActivityMainBinding.bind(binding.root) }.exceptionOrNull()!!
        assertEquals("Missing required view with ID: com.mivazo.dynamictabs:id/secWindowButton", error.message)
    }
}
