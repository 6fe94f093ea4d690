/*
 * Shows two fragment windows on one screen and builds the page address each one loads from a click
 * id and a query. On create, a click already stored in the activity's own preferences is reused.
 * Otherwise a coroutine gets the public IP, asks the repository for a click query, gets a push
 * token, stores them and then creates both fragments. Two animation loops draw attention to the
 * second-window button until it is first clicked. That click writes the "FirstClick" flag, and
 * isAnimationActive is the state that the click listener and both loops share.
 */
package com.mivazo.dynamictabs

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import java.net.URL
import java.util.Scanner
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {
    private val repo = Repository()
    /**
     * Preferences private to this activity, holding the click id, query and push token. The
     * "userDat" file below holds the first-click flag and the generated id.
     */
    private lateinit var sharedPref: SharedPreferences
    private lateinit var preferences: SharedPreferences
    private lateinit var firstWindow: FragmentContainerView
    private lateinit var secWindow: FragmentContainerView
    private lateinit var btnView: ImageView
    private lateinit var btnColor: FrameLayout
    /**
     * Set only once startSecView runs, so the click handler checks isInitialized before calling
     * focus.
     */
    private lateinit var guessyFragment: CustomTabsAlternativeFragment
    /**
     * Each loop reads this only when one of its passes ends. Clearing it stops the loops after the
     * current animation, not at once.
     */
    private var isAnimationActive = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        sharedPref = getPreferences(Context.MODE_PRIVATE)
        preferences = getSharedPreferences("userDat", Context.MODE_PRIVATE)
        firstWindow = findViewById(R.id.firstContainerView)
        secWindow = findViewById(R.id.secContainerView)
        findViewById<ImageButton>(R.id.firstWindowButton).setOnClickListener {
            firstWindow.visibility = View.VISIBLE
            secWindow.visibility = View.GONE
        }
        btnView = findViewById(R.id.imageView)
        btnColor = findViewById(R.id.colorBack)
        findViewById<FrameLayout>(R.id.secWindowButton).setOnClickListener {
            // Storing false means the next onCreate reads false and starts no animation.
            if(isAnimationActive) {
                preferences.edit().putBoolean("FirstClick", false).apply()
                isAnimationActive = false
            }
            secWindow.visibility = View.VISIBLE
            firstWindow.visibility = View.GONE
            Log.d("TEST_TAG", "before focus")
            // Until the click is known, there is no second window's page to focus
            if (::guessyFragment.isInitialized && guessyFragment.view != null) guessyFragment.focus()

        }
        // Defaults to true, so on a first launch the loops run until the second-window button is
        // clicked.
        isAnimationActive = preferences.getBoolean("FirstClick", true)


        // scaleBtn and unBlink each chain their own next animation, so the two loops run side by
        // side.
        if(isAnimationActive) {
            scaleBtn()
            unBlink()
        }



        getClickData()
    }

    private fun getClickData() {
        Log.d("TEST_TAG", "getClickData")
        // Stored data means an earlier launch finished the network path, so both windows are built
        // at once with no network call.
        val data = getDataFromLocal()
        if (data != null) {
            Log.d("TEST_TAG", "saved data not null - " + data.query)
            val clid = data.clid
            val query = data.query
            // NamingDTO carries only clid and query, so the push token is read from storage
            // separately.
            val push = sharedPref.getString("push", "") ?: ""
            startFirstView(clid, query, push)
            // The second window gets only the click id, not the query or the push token.
            startSecView(data.clid)
        } else {
            Log.d("TEST_TAG", "saved data  null")
            // The network calls switch to IO inside getIP. Fragment transactions afterwards happen
            // on the main thread. The calls end with the activity, and the answer may come after it
            // saved its state: the windows are made again from the saved click on the next create.
            lifecycleScope.launch {
                val ip = getIP()
                val naming = repo.getClickQuery(ip)
                val pushToken = FirebaseRepository.getPushToken()
                // Calls cut off with the activity give empty answers: save none of them
                ensureActive()
                // Fall back to a locally generated id when the server returns no click id
                val clickId = if (naming.clid.isEmpty()) getID() else naming.clid
                // Saving before building the views means a later create takes the stored branch
                // above, even if these fragment transactions are lost.
                saveToLocal(clickId, naming.query, pushToken)
                startFirstView(clickId, naming.query, pushToken)
                startSecView(clickId)
            }
        }
    }

    /**
     * Writes the three keys that getDataFromLocal and the stored branch of getClickData read back.
     */
    private fun saveToLocal(click: String, naming: String, pushToken: String) {
        sharedPref.edit().putString("clid", click).apply()
        sharedPref.edit().putString("query", naming).apply()
        sharedPref.edit().putString("push", pushToken).apply()
    }

    /**
     * A missing or empty click id returns null, and that is what sends getClickData to the network
     * path. A missing query becomes an empty string.
     */
    private fun getDataFromLocal(): NamingDTO? {
        val clid = sharedPref.getString("clid", "")
        if (clid.isNullOrEmpty()) {
            return null
        }
        val query = sharedPref.getString("query", "") ?: ""
        return NamingDTO(clid, query)
    }

    /**
     * The "ip.service.url" system property can override the service address. Any failure, such as
     * a bad URL, no network or an empty body, is logged and yields an empty string, which is
     * passed to the repository unchanged.
     */
    private suspend fun getIP(): String {
        Log.d("TEST_TAG", "getIP")
        var data: String? = null
        try {
            val url = URL(System.getProperty("ip.service.url", "https://api.ipify.org"))
            val urlCon = withContext(Dispatchers.IO) {
                url.openConnection()
            }
            urlCon.setRequestProperty("User-Agent", "Mozilla/5.0")

            val input = withContext(Dispatchers.IO) {
                urlCon.getInputStream()
            }
            // The "\\A" delimiter makes next() return the whole stream as one token. On an empty
            // stream next() throws NoSuchElementException, which the outer catch handles.
            val s: Scanner = Scanner(input, "UTF-8").useDelimiter("\\A")
            try {
                data = withContext(Dispatchers.IO) { s.next() }
                Log.d("TEST_TAG", "ip  - " + data)
            } finally {
                withContext(Dispatchers.IO) {
                    input.close()
                }
            }
        } catch (e: Exception) {
            Log.d("TEST_TAG", "get ip error - " + e.message)
            e.printStackTrace()
        }

        return data ?: ""
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the attention loops at their cycle's end, as opening the second window does
        isAnimationActive = false
    }

    /**
     * Switches back to the first window the same way the first-window button does, but leaves the
     * animation flag untouched.
     */
    fun goToProduct() {
        firstWindow.visibility = View.VISIBLE
        secWindow.visibility = View.GONE
    }

    /**
     * Fades the overlay out over one second. Then it either starts the fade-in or, once the flag
     * is cleared, leaves the overlay fully transparent. With fillAfter false, the view's own alpha
     * shows after each animation, so the alpha set here is what stays.
     */
    private fun unBlink() {
        val animation: Animation = AlphaAnimation(1.0f, 0.0f)
        animation.duration = 1000
        animation.fillAfter = false
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(anim: Animation?) {}
            override fun onAnimationEnd(anim: Animation?) {

                if (isAnimationActive) {
                    startBlink()
                } else {
                    btnColor.alpha = 0f
                }

            }
            override fun onAnimationStart(anim: Animation?) {}
        })
        btnColor.startAnimation(animation)
    }
    /**
     * Always hands back to unBlink, so the flag is checked only after a fade-out, and a full blink
     * cycle takes two seconds.
     */
    private fun startBlink() {
        val animation: Animation = AlphaAnimation(0.0f, 1.0f)
        animation.duration = 1000
        animation.fillAfter = false
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(anim: Animation?) {}
            override fun onAnimationEnd(anim: Animation?) {
                unBlink()
            }
            override fun onAnimationStart(anim: Animation?) {}
        })
        btnColor.startAnimation(animation)
    }

    /**
     * Shrinks the image to 20 percent on both axes together over one second. When that ends it
     * always calls rescaleBtn.
     */
    private fun scaleBtn() {

        val scaleDownX = ObjectAnimator.ofFloat(btnView, "scaleX", 0.2f)
        val scaleDownY = ObjectAnimator.ofFloat(btnView, "scaleY", 0.2f)
        scaleDownX.duration = 1000
        scaleDownY.duration = 1000

        val scaleDown = AnimatorSet()
        scaleDown.play(scaleDownX).with(scaleDownY)

        scaleDown.addListener(object: Animator.AnimatorListener{
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) { rescaleBtn() }
            override fun onAnimationCancel(animator: Animator) {}
        })

        scaleDown.start()
    }

    /**
     * Grows the image back to full size. The loop restarts only while the flag is set, so after
     * the click the image stays at scale 1.
     */
    private fun rescaleBtn() {

        val scaleUpX = ObjectAnimator.ofFloat(btnView, "scaleX", 1f)
        val scaleUpY = ObjectAnimator.ofFloat(btnView, "scaleY", 1f)
        scaleUpX.duration = 1000
        scaleUpY.duration = 1000

        val scaleUp = AnimatorSet()
        scaleUp.play(scaleUpX).with(scaleUpY)

        scaleUp.addListener(object: Animator.AnimatorListener{
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) { if(isAnimationActive) { scaleBtn() } }
            override fun onAnimationCancel(animator: Animator) {}
        })

        scaleUp.start()
    }

    /**
     * Returns the stored generated id, or creates and stores a random UUID on first use. Repeated
     * fallbacks therefore give the same id across launches.
     */
    private fun getID(): String {
        var unicId: String? = preferences.getString("unicId", null)
        if (unicId.isNullOrEmpty()) {
            unicId = UUID.randomUUID().toString()
            preferences.edit()
                .putString("unicId", unicId).apply()
        }

        return unicId
    }
    /**
     * Appends the query, then the click id and push token as parameters. For example, query "a=1",
     * id "x" and an empty push give the fixed address followed by "?a=1&unic_click=x&push=". The
     * "window" flag false goes to the fragment too.
     */
    private fun startFirstView(unicId: String, query: String, push: String = "") {
        val bundle = Bundle()
        Log.d("TEST_TAG", "start view - " + "https://portal-one.example?" + query + "&unic_click=" + unicId + "&push=" + push )
        bundle.putString(
            "data",
            "https://portal-one.example?" + query + "&unic_click=" + unicId + "&push=" + push
        )
        bundle.putBoolean("window", false)
        val fragment = CustomTabsAlternativeFragment()
        fragment.setArguments(bundle)
        // replace removes any fragment already in the container, so a repeated call swaps the page
        // instead of stacking it.
        supportFragmentManager.beginTransaction()
            .replace(R.id.firstContainerView, fragment).commitAllowingStateLoss()
    }

    /**
     * The bundle holds the address with the id as userId and a "key" base address, and has no
     * "window" entry. Keeping the instance in guessyFragment lets the second-window button call
     * focus on it.
     */
    private fun startSecView(unicId: String) {
        val bundle = Bundle()
        bundle.putString("data", "https://portal-two.example/?userId=$unicId")
        bundle.putString("key", "https://portal-two.example/")
        guessyFragment = CustomTabsAlternativeFragment()
        guessyFragment.setArguments(bundle)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.secContainerView, guessyFragment).commitAllowingStateLoss()
    }

}
