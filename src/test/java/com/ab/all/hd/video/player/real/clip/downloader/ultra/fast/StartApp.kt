/*
 * Drives one cold start of the app through Host and prints what the screen shows. start() installs
 * the media and the storage grant before Host.launch. It then clicks a tab's tile and runs the
 * main looper's clock for a second before reading the screen again. show() takes the pager's
 * current page, and rows() with texts() flatten its view tree into lines. tearDown resets Host
 * after every test, whether it passed or failed.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast

import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.MainActivity
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.host.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: the app as a phone's launcher starts it, over the media of the folder that
 * -Dmedia names (else a sample folder), with the storage permission granted. It prints the title
 * and the rows of the visible list on Home and then on the tab that -Dtab names (Videos by
 * default), and saves a picture of the window to -Dscreenshot (target/start.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @After fun tearDown() = Host.reset()

    @Test fun start() {
        val media = System.getProperty("media")?.let { File(it) } ?: sample()
        Host.mediaStore(media)
        Host.grantStorage()
        val main = Host.launch().get()
        show(main)
        val tab = System.getProperty("tab", "Videos")
        // The name must match one of these exactly, case included. Any other name gives -1, and
        // TILES[-1] then throws before anything is clicked. The order follows TILES: Videos gives
        // 1, so R.id.videos.
        val tile = listOf("Folders", "Videos", "Audios", "Playlist", "Favourite").indexOf(tab)
        main.findViewById<View>(TILES[tile]).performClick()
        Host.idle(1000)
        show(main)
        assertEquals(tab, main.findViewById<TextView>(R.id.appTitle).text.toString())

        val root = main.window.decorView
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(picture))
        val file = File(System.getProperty("screenshot", "target/start.png"))
        // PNG is lossless, so the quality of 100 is ignored; use closes the stream even if
        // compress throws.
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: ${file.absolutePath}")
    }

    private fun sample(): File {
        val dir = File("target/sample-media")
        Host.wav(File(dir, "Movies/Holiday.mp4"), 4000)
        Host.wav(File(dir, "Movies/Birthday.mp4"), 2500)
        Host.wav(File(dir, "Camera/Clip.3gp"), 1500)
        Host.wav(File(dir, "Music/Song.wav"), 3000)
        return dir
    }

    private fun show(main: MainActivity) {
        println("== " + main.findViewById<TextView>(R.id.appTitle).text)
        // The fragment is picked by the pager's current index, so MainActivity.fragments must keep
        // page order; page.view!! throws for a fragment with no view.
        val page = main.fragments[main.findViewById<android.support.v4.view.ViewPager>(R.id.viewPager).currentItem]
        rows(page.view!!).forEach { println("   $it") }
    }

    /** The visible texts, a row of a list on one line. */
    private fun rows(view: View): List<String> = when {
        // isShown is false if this view or any ancestor is not visible, so a hidden branch adds
        // nothing.
        !view.isShown -> emptyList()
        // Tested before ViewGroup, which a RecyclerView also is. Only its attached children count,
        // so rows scrolled off screen are not printed; a row holding TextViews A and B prints as A
        // | B.
        view is RecyclerView -> (0 until view.childCount).map { texts(view.getChildAt(it)).joinToString(" | ") }
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { rows(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        val TILES = intArrayOf(R.id.folders, R.id.videos, R.id.audios, R.id.playlist, R.id.favourite)
    }
}
