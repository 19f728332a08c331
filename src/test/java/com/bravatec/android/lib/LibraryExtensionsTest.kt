/*
 * Robolectric tests of the library's Android extensions, run on the activity act. idle and waitFor
 * let queued and background work settle before each assertion.
 */
package com.bravatec.android.lib

import android.Manifest.permission.*
import android.content.Intent
import android.content.Intent.*
import android.graphics.*
import android.graphics.drawable.*
import android.net.Uri
import android.view.*
import android.view.View.*
import android.widget.*
import androidx.core.os.bundleOf
import androidx.fragment.app.*
import androidx.lifecycle.*
import com.bravatec.android.lib.android.classes.SnackbarAction
import com.bravatec.android.lib.android.extensions.*
import com.google.android.material.R.id.*
import com.google.android.material.snackbar.Snackbar
import java.util.Date
import kotlinx.coroutines.job
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection as Scanner
import res.R

class LibraryExtensionsTest : RoboBase() {
    /**
     * Appends "hide" or "show" to log on each callback, so tests can see which fragments a
     * visibility change reached; its FrameLayout root has id 7, the container that nested
     * fragments are added into.
     */
    class F : Fragment(), CustomNavGraphItem {
        val log = mutableListOf<String>()
        override fun onCreateView(i: LayoutInflater, c: ViewGroup?, b: android.os.Bundle?) = FrameLayout(requireContext()).apply { id = 7 }
        override fun onHide() { log += "hide" }
        override fun onShow() { log += "show" }
    }

    /**
     * Empty, used only to compare instances per key.
     */
    class VM : ViewModel()

    /**
     * Adds F under tag into box and returns it by tag; the cast fails if the transaction hasn't
     * run yet.
     */
    private fun FragmentManager.add(tag: String, box: Int = android.R.id.content) =
        addFragmentInstance(beginTransaction(), act.classLoader, box, F::class.java.name, tag).let { findFragmentByTag(tag) as F }

    /**
     * The lazy getters are made before their keys exist and read after the keys are set, so lookup
     * happens on first access: lazy gives "v", and lazyInt gives 2 rather than its default 1.
     */
    @Test fun argumentsOfBundlesAndFragments() {
        val r = Rect(1, 2, 3, 4); val d = Date(5)
        val b = bundleOf("i" to 5, "r" to r, "d" to d)
        val lazy = b.lazyArgumentOrNull<String>("n"); val lazyInt = b.lazyArgument("m", 1)
        b.putString("n", "v"); b.putInt("m", 2)
        assertEquals(listOf(5, 9, "x", r, r, d, null, "v", 2), listOf(b.getArgumentOrNull<Int>("i"), b.getArgumentOrNull("no", 9), b.getArgument("no", "x"),
            b.getArgumentOrNull<Rect>("r"), b.getParcelableCompat<Rect>("r"), b.getSerializableCompat<Date>("d"), b.getArgumentOrNull("d", Date(1)), lazy.value, lazyInt.value))
        val f = Fragment().apply { arguments = b }
        val fLazy = f.lazyArgumentOrNull<String>("s"); val fLazyInt = f.lazyArgument("i", 0)
        b.putString("s", "u")
        // f shares the same Bundle, so "s" set afterwards is seen: fLazy gives "u", and fLazyInt
        // gives 5, the stored "i", rather than its default 0.
        assertEquals(listOf("u", 7, "x", r, r, d, Date(1), "u", 5), listOf(f.getArgument("s", "x"), f.getArgumentOrNull("no", 7), f.getArgument("no", "x"),
            f.getArgumentOrNull<Rect>("r"), f.getParcelableCompat<Rect>("r"), f.getSerializableCompat<Date>("d"), f.getArgument("d", Date(1)), fLazy.value, fLazyInt.value))
    }

    @Test fun fragmentWindowShareAndSnackbar() {
        val f = act.supportFragmentManager.add("top")
        assertEquals(320, f.getWindowWidth())
        val uri = Uri.parse("content://x")
        f.shareText("T", "hi"); f.shareImage("T", uri)
        // generateSequence is lazy, so these chooser checks run only when toList() is called
        // below, draining started activities until none is left; the later image share is expected
        // first, so the newest start comes out first.
        val sent = generateSequence { shadowOf(act).nextStartedActivity }.map {
            assertEquals(ACTION_CHOOSER to "T", it.action to it.getStringExtra(EXTRA_TITLE))
            it.getParcelableExtra(EXTRA_INTENT, Intent::class.java)!!.run { listOf(action, type, "$extras", flags) }
        }
        assertEquals(listOf(listOf(ACTION_SEND, "image/*", "Bundle[{$EXTRA_STREAM=$uri}]", FLAG_GRANT_READ_URI_PERMISSION),
            listOf(ACTION_SEND, "text/plain", "Bundle[{$EXTRA_TEXT=hi}]", 0)), sent.toList())

        val out = mutableListOf<Any>()
        // Both the action and onDismissed append to out, so the expected list shows the click ran
        // and was followed by a dismissal with the action reason.
        f.showSnackbar(R.string.app_name, R.color.title, SnackbarAction("Go") { out += "go" }, object : Snackbar.Callback() {
            override fun onDismissed(s: Snackbar?, event: Int) { out += event }
        })
        idle()
        val (text, go) = listOf(snackbar_text, snackbar_action).map { act.findViewById<TextView>(it)!! }
        // The text color is compared as a resolved ARGB int, so the expected value follows
        // R.color.title.
        assertEquals(listOf("Vendors", 0xFFE5533D.toInt(), "Go"), listOf("${text.text}", text.currentTextColor, "${go.text}"))
        go.performClick(); idle(1000)
        assertEquals(listOf("go", Snackbar.Callback.DISMISS_EVENT_ACTION), out)
        val bar = f.customSnackbar("c", backgroundColor = R.color.colorPrimary)!!.view
        // The background tint is read by reflection from the view's backgroundTint field and
        // compared with the resolved colorPrimary.
        assertEquals(0xFF1E6FB8.toInt(), org.robolectric.util.ReflectionHelpers.getField<android.content.res.ColorStateList>(bar, "backgroundTint").defaultColor)
    }

    /**
     * Builds a chain of three F fragments: top in the activity, child in top's view 7, and grand
     * in child's view 7.
     */
    @Test fun fragmentsActivityViewModelsAndPager() {
        val fm = act.supportFragmentManager
        val top = fm.add("top")
        val child = top.childFragmentManager.add("c", 7)
        val grand = child.childFragmentManager.add("g", 7)
        // After add, top is expected to be the activity's primary navigation fragment, and the
        // absolute lookup is expected to follow the chain down to grand.
        assertTrue(act.isFragmentCreated(F::class.java) && grand.isResumed && fm.primaryNavigationFragment === top)
        assertSame(grand, top.getAbsolutPrimaryNavigationFragment())
        top.manageChildrenLifecycle(true); top.manageChildrenLifecycle(false)
        fm.beginTransaction().hide(top).commitNow()
        top.safetyChangeLifecycleState(CustomNavGraphState.SHOWN)
        assertEquals(listOf(listOf(), listOf("hide"), listOf("hide", "show")), listOf(top.log, child.log, grand.log))

        // The same key gives one shared instance between the activity and activityViewModelsByKey
        // in a fragment, while different keys give different instances in both scopes.
        assertSame(act.viewModelsByKey<VM> { "a" }.value, top.activityViewModelsByKey<VM> { "a" }.value)
        assertNotSame(act.viewModelsByKey<VM> { "a" }.value, act.viewModelsByKey<VM> { "b" }.value)
        assertNotSame(top.viewModelsByKey<VM> { "a" }.value, top.viewModelsByKey<VM> { "b" }.value)

        act.scanFile(path = "/no.jpg")
        // Waits until lifecycleScope has no child job, so the first scan has finished before the
        // permissions are granted.
        waitFor { act.lifecycleScope.coroutineContext.job.children.none() }
        shadowOf(act.application).grantPermissions(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO)
        act.scanFile(uri = Uri.parse("file:///a.jpg"), mimeTypes = arrayOf("image/jpeg"))
        waitFor { Scanner.getSavedPaths().isNotEmpty() }
        // Only "/a.jpg" is saved, so the first scan, made before the permissions were granted,
        // reached no scanner, and the file uri was turned into its path.
        assertEquals(setOf("/a.jpg") to setOf("image/jpeg"), Scanner.getSavedPaths() to Scanner.getSavedMimeTypes())

        val pager = androidx.viewpager2.widget.ViewPager2(act)
        pager.adapter = object : androidx.viewpager2.adapter.FragmentStateAdapter(act) {
            override fun getItemCount() = 3
            override fun createFragment(p: Int) = Fragment()
        }
        act.setContentView(pager)
        idle()
        assertEquals(0 to null, pager.findViewHolder(0)?.adapterPosition to pager.findViewHolder(2))
    }

    /**
     * Repeating destination 42, even with reuse false, keeps one fragment tagged "42"; navigating
     * with clear true then leaves only "44".
     */
    @Test fun navigateToKeepsOneFragmentUnderATag() {
        val fm = act.supportFragmentManager
        val navigator = androidx.navigation.fragment.FragmentNavigator(act, fm, android.R.id.content)
        fun go(id: Int, name: String, clear: Boolean = false, reuse: Boolean = true) =
            fm.navigateTo(navigator.createDestination(id, name), android.R.id.content, act.classLoader, clear, reuse, bundleOf("id" to id))
        go(42, F::class.java.name); go(42, F::class.java.name, reuse = false)
        assertEquals(listOf("42" to 42), fm.fragments.map { it.tag to it.requireArguments().getInt("id") })
        go(43, Fragment::class.java.name); go(44, ListFragment::class.java.name, clear = true)
        assertEquals(listOf("44"), fm.fragments.map { it.tag })
    }

    @Test fun localImages() {
        val v = ImageView(act)
        val d = ColorDrawable()
        assertEquals(listOf(GONE to null, VISIBLE to d), listOf(null, d).map { v.drawableOrGone(it); v.visibility to v.drawable })
        // Each name is paired with the resource id it should load, or with null when the name is
        // unknown or missing.
        val loaded = listOf("m3_bottom_sheet_drag_h&le", "no").map { v.loadDrawable(it); v.drawable?.let { shadowOf(it).createdFromResId } } +
            listOf("right", null).map { v.loadMipmap(it); v.drawable?.let { shadowOf(it).createdFromResId } }
        assertEquals(listOf(R.drawable.m3_bottom_sheet_drag_handle, null, R.mipmap.right, null), loaded)
        v.setTintColor(Color.BLUE)
        assertEquals(Color.BLUE, v.imageTintList?.defaultColor)
    }

    @Test fun remoteImages() {
        // A 4 by 3 PNG, served as a.png and also as bad.svg, so that the SVG path receives bytes
        // that aren't SVG.
        val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(4, 3, 2), "png", it) }.toByteArray()
        val files = mapOf("/a.png" to png, "/b.svg" to "<svg xmlns='http://www.w3.org/2000/svg' width='8' height='6'/>".toByteArray(), "/bad.svg" to png)
        val server = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
        server.createContext("/") { ex -> ex.sendResponseHeaders(200, 0); ex.responseBody.use { it.write(files[ex.requestURI.path]) } }
        val base = "http://127.0.0.1:${server.address.port}/"
        val v = ImageView(act)
        act.setContentView(v)
        val seen = mutableListOf<Any?>()
        fun load(path: String): Any? {
            // Clears seen, starts one load whose callbacks append to it, and waits for its single
            // result.
            seen.clear(); v.loadUrl(base + path, onResourceReady = { seen += it }, onLoadFailed = { seen += "failed" })
            waitFor { seen.isNotEmpty() }; return seen.single()
        }
        assertTrue(load("a.png") is BitmapDrawable && v.drawable === seen[0])
        // A decoded SVG switches the view to software layers; the failed SVG load afterwards sets
        // the type back to none.
        assertTrue(load("b.svg") is PictureDrawable && v.drawable === seen[0] && v.layerType == LAYER_TYPE_SOFTWARE)
        assertEquals("failed" to LAYER_TYPE_NONE, load("bad.svg") to v.layerType)
        seen.clear()
        v.loadUrlWithTarget(base + "a.png", { seen += "started" }, { seen += it.width to it.height })
        // Expects the start callback first, then the bitmap with the image's 4 by 3 size.
        waitFor { seen.size == 2 }
        assertEquals(listOf("started", 4 to 3), seen)
        server.stop(0)
    }
}
