/*
 * Hosts a WebView that loads the URL passed in the fragment arguments and ties it into the app's
 * navigation. onCreate reads the arguments, and onCreateView then configures the WebView, picks a
 * back-press handler by the window flag, registers the file-picker and permission launchers,
 * attaches both clients, enables cookies and starts loading. A page's file input flows through
 * onShowFileChooser into a stored callback that the picker result later completes. A popup request
 * either calls the activity's goToProduct when the opener's URL contains the redirect key, or gets
 * a fresh WebView whose first navigation is sent to a Custom Tab.
 */
package com.mivazo.dynamictabs

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import com.mivazo.dynamictabs.databinding.FragmentCustomTabsAlternativeBinding

class CustomTabsAlternativeFragment : Fragment() {

    /**
     * URL loaded by openUser; stays empty when the argument is absent.
     */
    private var data: String = ""
    /**
     * Defaults to true when the argument is absent; selects the popup-capable back handler and
     * suppresses the notification prompt.
     */
    private var newWindowSupport = false
    /**
     * Substring looked for in the opener's URL in onCreateWindow; an empty key disables the check.
     */
    private var redirectKey: String = ""

    private lateinit var activityLauncher: ActivityResultLauncher<Intent>

    private lateinit var binding: FragmentCustomTabsAlternativeBinding
    /**
     * Pending page callback for a file input, set in onShowFileChooser and cleared once the picker
     * result is delivered.
     */
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null

    private lateinit var notificationPermissionLauncher: ActivityResultLauncher<String>
    /**
     * Makes sure the WebView is made visible on the first finished page only.
     */
    private var isPageShown = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            data = getString("data", "")
            redirectKey = getString("key", "")
            newWindowSupport = getBoolean("window", true)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FragmentCustomTabsAlternativeBinding.inflate(layoutInflater)

        with(binding.infoView) {
            settings.setBuiltInZoomControls(true)
            settings.allowFileAccess = true
            settings.databaseEnabled = true
            // HTTPS pages cannot pull HTTP subresources, while file and content access stay
            // enabled.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            settings.javaScriptEnabled = true
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.loadWithOverviewMode = true
            settings.allowContentAccess = true
            settings.useWideViewPort = true
            settings.domStorageEnabled = true
        }
        if (newWindowSupport) {
            // Multiple windows are enabled only on this branch, so onCreateWindow fires only for
            // fragments created with the window flag set.
            binding.infoView.settings.setSupportMultipleWindows(newWindowSupport)
            setupSecWindowOnPopBackStack()
        } else {
            setupFirstWindowOnPopBackStack()
        }

        activityLauncher = createLauncher()

        notificationPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
        ) { isGranted ->
            if (isGranted) {
                Toast.makeText(
                    requireContext(),
                    "Notifications permission granted",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                Toast.makeText(
                    requireContext(),
                    "FCM can't post notifications without POST_NOTIFICATIONS permission",
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
        // Asked from the first window only, the one whose URL carries the push token
        if (!newWindowSupport && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        with(binding.infoView) {
            webViewClient = initViewClient()
            webChromeClient = initChromeClient()
        }
        setupCookieManager()
        // Loading starts after the clients are attached, so the first page already reaches
        // onPageFinished and becomes visible.
        openUser(data)
        return binding.root
    }

    private fun setupSecWindowOnPopBackStack() {
        // The activity is the lifecycle owner, so the callback lives as long as the activity;
        // callbacks added later are consulted first.
        requireActivity().onBackPressedDispatcher.addCallback(
            requireActivity(),
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    Log.d("TEST_TAG", "back press")
                    // isShown is true only while this root and every ancestor are visible and
                    // attached.
                    if (binding.root.isShown) {
                        (requireActivity() as MainActivity).goToProduct()
                    } else {
                        // The first window shows: the press goes on to its fragment's callback
                        isEnabled = false
                        // Disabling this callback around the re-dispatch stops it from catching
                        // the same press again; it is re-enabled for the next one.
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                    }
                }
            }
        )
    }

    fun focus() {
        Log.d("TEST_TAG", "Focus")
        binding.infoView.requestFocus(View.FOCUS_UP)
    }

    private fun createLauncher(): ActivityResultLauncher<Intent> {
        return registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) {
            // A result with no pending page callback is dropped.
            if (uploadMessageAboveL == null) return@registerForActivityResult
            var results: Array<Uri>? = null
            if (it.resultCode == Activity.RESULT_OK) {
                // Only a cancelled pick reaches onReceiveValue(null); an OK result without an
                // Intent returns here and leaves the callback pending.
                if (it.data == null) return@registerForActivityResult
                val dataString = it.data?.dataString
                if (dataString != null) {
                    // Only the single data URI is read, so at most one file is returned to the
                    // page.
                    results = arrayOf(Uri.parse(dataString))
                }
            }
            uploadMessageAboveL?.onReceiveValue(results)
            // Cleared so the next onShowFileChooser starts with no stale callback.
            uploadMessageAboveL = null
        }
    }

    private fun initChromeClient() = object : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // Returning true commits to calling filePathCallback later, which the launcher result
            // does; fileChooserParams are ignored and only images are offered.
            uploadMessageAboveL = filePathCallback
            openImageChooserActivity()
            return true
        }

        override fun onCreateWindow(
            view: WebView,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message
        ): Boolean {
            Log.d("TEST_TAG", "on create window url = ${view.url} \n key - ${redirectKey}")
            // The check uses the opener's URL, not the popup target: with key "abc" and opener URL
            // ".../abc/page", the activity handles it and no window is created.
            if (redirectKey.isNotEmpty() && view.url?.contains(redirectKey) == true) {
                (requireActivity() as MainActivity).goToProduct()
                return true
            }

            val customTabsIntent: CustomTabsIntent = CustomTabsIntent.Builder()
                .setUrlBarHidingEnabled(true)
                .setShowTitle(true)
                .build()

            // The new window's first navigation carries the URL it was opened for
            val window = WebView(requireContext())
            window.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(target: WebView?, request: WebResourceRequest?): Boolean {
                    // Every navigation in the popup is diverted to a Custom Tab, so the popup
                    // WebView itself never renders a page.
                    customTabsIntent.launchUrl(requireContext(), request!!.url)
                    return true
                }
            }
            (resultMsg.obj as WebView.WebViewTransport).webView = window
            resultMsg.sendToTarget()
            return true

        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }


    private fun openImageChooserActivity() {
        // GET_CONTENT with OPENABLE restricts picks to streamable images; the chooser lets the
        // user pick the source app each time.
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        activityLauncher.launch(Intent.createChooser(i, "Image Chooser"))
    }


    private fun setupCookieManager() {
        val cookieManager: CookieManager = CookieManager.getInstance()
        // Third-party cookie acceptance is set per WebView, so it needs the configured infoView;
        // file-scheme cookies are a process-wide switch.
        cookieManager.setAcceptThirdPartyCookies(binding.infoView, true)
        CookieManager.setAcceptFileSchemeCookies(true)
    }

    private fun setupFirstWindowOnPopBackStack() {
        Log.d("TEST_TAG", "on backPress")
        requireActivity().onBackPressedDispatcher.addCallback(
            requireActivity(), object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    Log.d("TEST_TAG", "back press")
                    // Back walks the WebView history first; only when none remains does it close
                    // the activity.
                    if (binding.infoView.canGoBack()) {
                        binding.infoView.goBack()
                    } else {
                        requireActivity().finish()
                    }
                }
            }
        )
    }

    private fun openUser(userInfo: String) {
        binding.infoView.loadUrl(userInfo)
    }

    private fun initViewClient(): WebViewClient {
        return object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A null request yields the string "null", which fails the http prefix test below.
                val url = request?.url.toString()
                Log.d("TEST_TAG", "override link - $url")
                // Both http and https pass this prefix test and load in the WebView; a link such
                // as "tel:123" is handed off.
                if (!url.startsWith("http")) {
                    // Non-http schemes are handed off instead of being loaded in the WebView
                    try {
                        val customTabsIntent: CustomTabsIntent = CustomTabsIntent.Builder()
                            .setUrlBarHidingEnabled(true)
                            .setShowTitle(true)
                            .build()
                        customTabsIntent.launchUrl(requireContext(), Uri.parse(url))

                    } catch (err: Exception) {
                        // No app can handle this url
                        showMessage("Application not found")
                    }

                    // True keeps the WebView from loading the URL itself, whether or not the
                    // hand-off succeeded.
                    return true
                }

                return false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Log.d("TEST_TAG", "url started - $url")
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                Log.d("LOG errror", error.toString())
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Persists cookies after every page so the session outlives the process.
                CookieManager.getInstance().flush()
                if (!isPageShown) {
                    isPageShown = true
                    binding.infoView.visibility = View.VISIBLE
                }
                Log.d("LOG finish", url.toString())
            }

        }

    }

    private fun showMessage(reasonPhrase: String?) {
        with(AlertDialog.Builder(requireContext())) {
            setMessage(reasonPhrase ?: ("Something goes wrong"))
            // OK reloads the current page in the WebView.
            setPositiveButton("OK") { _, _ ->
                binding.infoView.reload()
            }
            show()
        }
    }


}
