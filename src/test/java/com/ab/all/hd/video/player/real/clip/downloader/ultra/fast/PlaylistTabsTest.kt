/*
 * Checks the main screen's Playlist and Favourite tabs. Playlists are created and deleted through
 * the add dialog and row menus, a list's files are opened and closed with back, and the player is
 * started from a tapped file. start writes five short media files, launches the app and switches
 * to a tab. list, names, row and option then act on that tab's two RecyclerViews, one of lists and
 * one of files. play follows a file tap through to a running PlayerActivity and checks the intent
 * and the PlayerService fields. play changes static service fields, so tearDown puts them back.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.MainActivity
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.PlayerActivity
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.application.App
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.helper.MediaHelper
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.host.Host
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.services.PlayerService
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.shareddatabase.Playlists
import com.pixplicity.easyprefs.library.Prefs
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The Playlist and Favourite tabs, and playing from their lists. */
@RunWith(RobolectricTestRunner::class)
class PlaylistTabsTest {
    @get:Rule val tmp = TemporaryFolder()
    @After fun tearDown() {
        Host.reset()
        // play sets REPEATONE, and the static field would otherwise carry that into the next test.
        PlayerService.isRepeat = PlayerService.REPEATON
        PlayerService.isPlaylist = false
        PlayerService.playlistName = null
    }

    private lateinit var main: MainActivity
    /**
     * Read lazily, after start has loaded the library, from the app's database. Videos and audios
     * are mapped by file name; if two shared a name, the last id would win.
     */
    private val ids by lazy { MediaHelper((Host.app as App).daoSession).let { it.videos + it.audios }.associate { it.name to it.id } }

    private fun start(tile: Int, page: Int) {
        for (name in listOf("Movies/Holiday.mp4", "Movies/Birthday.mp4", "Music/One.wav", "Music/Two.wav", "Music/Three.wav"))
            // Every file is given 3000 ms; the id lookups rely on the five names being distinct.
            Host.wav(File(tmp.root, name), 3000)
        Host.mediaStore(tmp.root)
        Host.grantStorage()
        main = Host.launch().get()
        main.findViewById<View>(tile).performClick()
        Host.idle(1000)
        // Page 4 is the Playlist tab and 5 the Favourite tab, so page - 4 picks the expected
        // title: start(R.id.favourite, 5) expects "Favourite".
        assertEquals(listOf("Playlist", "Favourite")[page - 4], main.findViewById<TextView>(R.id.appTitle).text.toString())
    }

    /**
     * The tab's fragment by pager index; view!! fails if it has not been created.
     */
    private fun list(page: Int, id: Int): RecyclerView = main.fragments[page].view!!.findViewById(id)

    private fun names(rv: RecyclerView): List<String> {
        Host.idle(100)
        // A hidden list counts as empty, which is how the files list reads after back.
        if (!rv.isShown) return emptyList()
        // Only rows attached as children are read, so a long list gives only its laid-out part.
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }
    }

    private fun row(rv: RecyclerView, name: String): View {
        Host.idle(100)
        // single fails both when no row shows name and when more than one does.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.single { it.findViewById<TextView>(R.id.name).text.toString() == name }
    }

    private fun option(rv: RecyclerView, name: String, item: Int) {
        // The row's options icon opens a popup, and the item is then run on the newest popup.
        row(rv, name).findViewById<View>(R.id.options).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(item, 0)
        Host.idle(100)
    }

    /** The add button's dialog: picks the type (0 leaves "Select Type"), types the name, creates. */
    private fun addPlaylist(type: Int, name: String): AlertDialog {
        main.findViewById<View>(R.id.addPlaylist).performClick()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        val spinner = d.findViewById<Spinner>(R.id.playlists)!!
        // The first entry is the "Select Type" placeholder, so type 1 is audio and 2 is video.
        assertEquals(listOf("Select Type", "Audio Playlist", "Video Playlist"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        assertEquals(View.GONE, d.findViewById<View>(R.id.addToPlaylistButton)!!.visibility)
        spinner.setSelection(type)
        d.findViewById<EditText>(R.id.newPlaylist)!!.setText(name)
        val create = d.findViewById<View>(R.id.addNewPlaylistButton)!!
        // Names under four characters keep the create button disabled, so "Mix" is never
        // submitted.
        assertEquals(name.length >= 4, create.isEnabled)
        if (create.isEnabled) create.performClick()
        Host.idle(100)
        // Returned so the caller can check whether the dialog closed.
        return d
    }

    /** Taps the file row; runs the player from the intent that the tap sent; returns its screen. */
    private fun play(rv: RecyclerView, name: String, playlist: String, audio: Boolean) {
        row(rv, name).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        assertEquals("yes", intent.getStringExtra("isPlaylist"))
        assertEquals(playlist, intent.getStringExtra("playlist"))
        // audio falls back to false when the extra is absent, which is how a video tap reads.
        assertEquals(audio, intent.getBooleanExtra("audio", false))
        // repeat one, as this host's audio output runs through a file at once
        PlayerService.isRepeat = PlayerService.REPEATONE
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        Host.runServices()
        val shown = player.findViewById<TextView>(R.id.mediaName)
        // Waits up to 50 steps of 100 ms for the screen to show the tapped file, idling only while
        // it does not.
        for (i in 1..50) if (shown.text.toString() != name) Host.idle(100)
        assertEquals(name, shown.text.toString())
        assertEquals(name, PlayerService.videos!![PlayerService.currentPosition].name)
        assertTrue(PlayerService.player!!.isPlaying)
        // The service's audioVideo flag matches the intent's audio flag.
        assertEquals(audio, PlayerService.audioVideo)
    }

    @Test fun playlistTab() {
        start(R.id.playlist, 4)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.addPlaylist).visibility)
        val playlists = list(4, R.id.playlistContainer)
        val files = list(4, R.id.filesContainer)

        // three characters keep the button off; with no type chosen the dialog stays open
        assertTrue(addPlaylist(1, "Mix").isShowing)
        val noType = addPlaylist(0, "Songs")
        assertEquals("Please Select a type first", ShadowToast.getTextOfLatestToast())
        assertTrue(noType.isShowing)
        noType.dismiss()
        // The audio playlist "Songs" now exists, so the dialog closes.
        assertFalse(addPlaylist(1, "Songs").isShowing)
        assertEquals("Playlist created successfully", ShadowToast.getTextOfLatestToast())
        // Names are unique across kinds, so a video playlist called "Songs" is refused.
        addPlaylist(2, "Songs")
        assertEquals("Playlist Already Exists", ShadowToast.getTextOfLatestToast())
        addPlaylist(2, "Clips")
        assertEquals(listOf("Songs"), Playlists.getplaylists(Playlists.PLAYLISTS_AUDIO))
        assertEquals(listOf("Clips"), Playlists.getplaylists(Playlists.PLAYLISTS_VIDEO))
        assertEquals(listOf("Clips", "Songs"), names(playlists))

        // Files are added through Playlists directly; the tab reads them when a playlist is
        // opened.
        for (song in listOf("One.wav", "Two.wav", "Three.wav")) Playlists.addToPlaylist("Songs", ids[song]!!)
        Playlists.addToPlaylist("Clips", ids["Birthday.mp4"]!!)
        row(playlists, "Clips").performClick()
        assertEquals(listOf("Birthday.mp4"), names(files))
        // Back closes the files list but keeps the Playlist tab and its title.
        main.onBackPressed()
        assertEquals(emptyList<String>(), names(files))
        assertEquals("Playlist", main.findViewById<TextView>(R.id.appTitle).text.toString())

        // Deleting from the row menu removes the playlist from the store, not only from the list.
        option(playlists, "Clips", R.id.menuDelete)
        assertEquals(listOf("Songs"), names(playlists))
        assertEquals(emptyList<String>(), Playlists.getplaylists(Playlists.PLAYLISTS_VIDEO))

        row(playlists, "Songs").performClick()
        assertEquals(setOf("One.wav", "Two.wav", "Three.wav"), names(files).toSet())
        option(files, "Two.wav", R.id.menuRemove)
        val shown = names(files)
        assertEquals(setOf("One.wav", "Three.wav"), shown.toSet())
        // The removal is written through to the stored playlist.
        assertEquals(setOf(ids["One.wav"], ids["Three.wav"]), Playlists.getPlaylistSongs("Songs").toSet())

        play(files, "Three.wav", "Songs", true)
        // The player's list follows the files list's order exactly.
        assertEquals(shown, PlayerService.videos!!.map { it.name })
    }

    @Test fun favouriteTab() {
        start(R.id.favourite, 5)
        val lists = list(5, R.id.playlistContainer)
        val files = list(5, R.id.filesContainer)
        // Both favourite entries show even before any favourite is added.
        assertEquals(listOf("Favourite Audios", "Favourite Videos"), names(lists))
        Playlists.addFavVideo(ids["Holiday.mp4"]!!)
        Playlists.addFavVideo(ids["Birthday.mp4"]!!)
        Playlists.addFavAudio(ids["Two.wav"]!!)

        row(lists, "Favourite Audios").performClick()
        assertEquals(listOf("Two.wav"), names(files))
        main.onBackPressed()
        assertEquals(emptyList<String>(), names(files))
        assertEquals("Favourite", main.findViewById<TextView>(R.id.appTitle).text.toString())

        row(lists, "Favourite Videos").performClick()
        assertEquals(setOf("Holiday.mp4", "Birthday.mp4"), names(files).toSet())
        option(files, "Holiday.mp4", R.id.menuRemove)
        assertEquals(listOf("Birthday.mp4"), names(files))
        // Removing from the favourite videos list leaves the audio favourites as they were.
        assertEquals(listOf(ids["Birthday.mp4"]), Playlists.getFavVideo())
        assertEquals(listOf(ids["Two.wav"]), Playlists.getFavAudio())

        // The favourite videos list reaches the player under the playlist name FAV_VIDEO.
        play(files, "Birthday.mp4", Playlists.FAV_VIDEO, false)
        assertEquals(listOf("Birthday.mp4"), PlayerService.videos!!.map { it.name })
    }

    /** A dark theme tints the rows' icons white when each tab is shown. */
    @Test fun darkThemeTintsTheRowsWhite() {
        // The theme and the playlist are set before launch, so the tab's first showing picks them
        // up.
        Prefs.putInt("theme", R.style.AppTheme_No_Dark)
        Playlists.newPlaylist(Playlists.PLAYLISTS_AUDIO, "Songs")
        start(R.id.playlist, 4)
        val white = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        assertEquals(white, row(list(4, R.id.playlistContainer), "Songs").findViewById<ImageView>(R.id.imag).colorFilter)
        // Back leaves the playlist tab before the Favourite tile is tapped.
        main.onBackPressed()
        main.findViewById<View>(R.id.favourite).performClick()
        assertEquals(white, row(list(5, R.id.playlistContainer), "Favourite Audios").findViewById<ImageView>(R.id.imag).colorFilter)
    }
}
