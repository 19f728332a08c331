/*
 * Hosts the tabbed main screen. onCreate builds the tabs from MainTabs and the flags, gives each
 * tab a bar item and a root screen in DeepNavigationController, then wires tab selection, back,
 * keyboard checks, push events and the launching url. Back pops the current tab's stack before it
 * closes the activity. The bottom bar hides while the keyboard is open or when a screen asked to
 * hide the bars.
 */
package net.wellavik.empresas.screens.main

import adapters.MenuAdapter
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.elvaren.AppLifecycleTracker
import app.elvaren.EnquiriesReloadManager
import app.elvaren.KeyboardVisibility
import app.elvaren.MainTabs
import app.elvaren.ReloadSignals
import app.webbridge.EnquiriesWebViewFragment
import com.bravatec.android.lib.android.extensions.visibleOrGone
import com.google.android.material.bottomnavigation.BottomNavigationView
import flags.FlagSystemManager
import nativetabs.NativeScreenFragment
import navigation.DeepNavigationController
import net.wellavik.empresas.commons.legacycode.api.models.ItemMenu
import org.koin.android.ext.android.get
import pushevents.PushRepository
import res.R
import resources.TabIds
import screens.BackHandler
import screens.Screen
import tabs.MainTab
import tabs.NativeTab
import tabs.SimpleTab
import tabs.WebTab

/**
 * The app's screen: a stack of screens for each tab of MainTabs, switched by the bottom bar.
 */
class MainActivity : AppCompatActivity() {

    val navigationController = DeepNavigationController()
    val reloadSignals = ReloadSignals()
    lateinit var bottomBar: BottomNavigationView
        private set
    private val webBaseUrl by lazy { getString(R.string.web_base_url) }
    private lateinit var mainTabs: MainTabs
    private lateinit var tabs: List<MainTab>
    private var barsShown = true
    private var keyboardOpen = false

    /**
     * The menu the page sent last, shown from the profile item.
     */
    var menuItems: List<ItemMenu?> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The tab stacks are not saved, so no fragment is restored either.
        super.onCreate(null)
        setContentView(R.layout.activity_main)
        bottomBar = findViewById<BottomNavigationView>(R.id.bottom_bar)!!
        mainTabs = MainTabs(applicationContext, webBaseUrl, FlagSystemManager(this))
        tabs = mainTabs.getMainTabs()
        navigationController.attach(supportFragmentManager, R.id.container)
        // SimpleTab items keep their own id so onTabSelected can spot the profile item; other
        // items use their index, and the order is always the index.
        tabs.forEachIndexed { index, tab ->
            bottomBar.menu.add(Menu.NONE, (tab as? SimpleTab)?.itemId ?: index, index, tab.title).setIcon(tab.icon)
            // rootScreen gives null for a SimpleTab, which is still inserted at its index.
            navigationController.insertScreen(index, rootScreen(tab))
        }
        navigationController.switchTab(0)
        bottomBar.setOnItemSelectedListener(::onTabSelected)
        onBackPressedDispatcher.addCallback(this) {
            val top = navigationController.getTopScreen()
            // Example: with one screen on the stack and a top that isn't a BackHandler asking for
            // back, the activity finishes; with two screens, back goes to the controller.
            if (navigationController.stacks[navigationController.selectedIndex].size > 1 || (top as? BackHandler)?.shouldHandleBack() == true) {
                navigationController.onBackPressed()
            } else {
                finish()
            }
        }
        val content = findViewById<View>(android.R.id.content)!!
        // Each layout pass rechecks the keyboard and updates the bar.
        content.viewTreeObserver.addOnGlobalLayoutListener {
            keyboardOpen = KeyboardVisibility.isKeyboardOpen(content)
            updateBottomBar()
        }
        // Event hands each push to one observer only; the lead id, third in the triple, goes to
        // EnquiriesReloadManager with the current tab and the enquiries page's url, which is empty
        // when there is none.
        get<PushRepository>().getNotificationEvent().observe(this) { event ->
            event.getContentIfNotHandled()?.let { (_, _, idLead) ->
                EnquiriesReloadManager.manageNewLead(idLead.orEmpty(), navigationController.selectedIndex, enquiriesTab()?.webViewHolder?.tkwwWebView?.url.orEmpty())
            }
        }
        openUrl(intent.getStringExtra(EXTRA_URL))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        openUrl(intent.getStringExtra(EXTRA_URL))
    }

    override fun onResume() {
        super.onResume()
        AppLifecycleTracker.onAppResumed(this)
    }

    override fun onStop() {
        super.onStop()
        AppLifecycleTracker.startTimer()
    }

    fun showBars(shown: Boolean) {
        barsShown = shown
        updateBottomBar()
    }

    private fun updateBottomBar() = bottomBar.visibleOrGone(barsShown && !keyboardOpen)

    /**
     * Native screens are made by reflection, so their fragment class needs a no-argument
     * constructor; a fragment that isn't a Screen gives null.
     */
    private fun rootScreen(tab: MainTab): Screen? = when (tab) {
        is WebTab -> EnquiriesWebViewFragment.newInstance(webBaseUrl + tab.url)
        is NativeTab<*> -> tab.screen.java.getDeclaredConstructor().newInstance().apply {
            arguments = NativeScreenFragment.arguments(tab.title)
        } as? Screen
        is SimpleTab -> null
    }

    private fun onTabSelected(item: MenuItem): Boolean {
        if (item.itemId == TabIds.profileItem) {
            showMenu()
            // Returning false leaves the profile item unselected, so the current tab stays
            // highlighted.
            return false
        }
        navigationController.switchTab(item.order)
        if (item.order == ENQUIRIES_TAB) {
            // A reload is posted only when the enquiries tab is selected and
            // EnquiriesReloadManager reports that its page needs one.
            enquiriesTab()?.takeIf { EnquiriesReloadManager.needsToReload(it, ENQUIRIES_TAB) }?.let { reloadSignals.postReload() }
        }
        return true
    }

    private fun enquiriesTab(): EnquiriesWebViewFragment? =
        navigationController.getRootScreenAt(ENQUIRIES_TAB) as? EnquiriesWebViewFragment

    private fun showMenu() {
        // The dialog gets no click listener, so taps are left to MenuAdapter.
        AlertDialog.Builder(this)
            .setAdapter(MenuAdapter(applicationContext, this, menuItems), null)
            .show()
    }

    /**
     * Opens url in the web tab whose home it is, else in the first web tab.
     */
    private fun openUrl(url: String?) {
        if (url.isNullOrEmpty()) return
        // The tab whose home the url is wins, else the first WebTab; with no WebTab the index is
        // -1.
        val index = tabs.indices.firstOrNull { mainTabs.isUrlHomeOfTab(url, it, false) } ?: tabs.indexOfFirst { it is WebTab }
        // An index out of range, or a root that isn't the web fragment, ends here and loads
        // nothing.
        val screen = navigationController.stacks.getOrNull(index)?.firstOrNull() as? EnquiriesWebViewFragment ?: return
        // Selecting the item runs onTabSelected, which switches the stack before the page loads.
        bottomBar.selectedItemId = bottomBar.menu.getItem(index).itemId
        screen.loadUrl(url)
    }

    companion object {
        const val EXTRA_URL = "URL"
        const val ENQUIRIES_TAB = 2
    }
}
