/*
 * Drives the file-row options menu under Robolectric on three lists: the Videos tab, the Audios
 * tab and the video list of a folder opened on the Folders tab. Each test writes media into a
 * temporary folder, registers it with a fake MediaStore, grants storage and launches MainActivity.
 * It then opens a row's popup menu and answers the dialog that item shows. Results are checked
 * three ways: files on disk, rows in the MediaHelper tables and the names the RecyclerView shows.
 * The helpers depend on order: first start, then list to reach a tab, then option and the actions
 * built on it.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast

import android.app.AlertDialog
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.MainActivity
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.application.App
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.Video
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.helper.MediaHelper
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.host.Host
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.host.MediaStoreProvider
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.shareddatabase.Playlists
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The options of a file row on Videos, Audios and an open folder's videos. */
@RunWith(RobolectricTestRunner::class)
class FileOptionsTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Host.reset runs after every test so the next test does not inherit host state.
     */
    @After fun tearDown() = Host.reset()

    private lateinit var main: MainActivity
    private val movies get() = File(tmp.root, "Movies")
    private val music get() = File(tmp.root, "Music")
    /**
     * Built on each read, so it always queries the current session; all lists videos first, then
     * audios.
     */
    private val db get() = MediaHelper((Host.app as App).daoSession)
    private fun all(): List<Video> = db.videos + db.audios
    /**
     * single throws when no row, or more than one row, has the name, so names must be unique
     * across both tables.
     */
    private fun id(name: String) = all().single { it.name == name }.id

    /**
     * Four files go in: two videos under Movies and two audio files under Music. The lengths are
     * in milliseconds. The more block runs on the fake MediaStore before permission and launch, so
     * any rows it adds are present when the app scans.
     */
    private fun start(more: MediaStoreProvider.() -> Unit = {}) {
        Host.wav(File(movies, "Holiday.mp4"), 4000)
        Host.wav(File(movies, "Birthday.mp4"), 2500)
        Host.wav(File(music, "Song.wav"), 3000)
        Host.wav(File(music, "Tune.wav"), 2000)
        Host.mediaStore(tmp.root).more()
        Host.grantStorage()
        main = Host.launch().get()
    }

    /**
     * Clicks a Home tile and waits a second of clock time for the pager. page indexes
     * main.fragments: 1 is Folders, 2 is Videos, 3 is Audios.
     */
    private fun list(tile: Int, page: Int, id: Int): RecyclerView {
        main.findViewById<View>(tile).performClick()
        Host.idle(1000)
        return main.fragments[page].view!!.findViewById(id)
    }

    /**
     * Reads only the children the RecyclerView has laid out, which is every row here only because
     * the lists are short.
     */
    private fun names(rv: RecyclerView): List<String> {
        Host.idle(100)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }
    }

    private fun row(rv: RecyclerView, name: String): View {
        Host.idle(100)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.single { it.findViewById<TextView>(R.id.name).text.toString() == name }
    }

    /** Opens the row's options and picks the item; returns the dialog it shows, if any. */
    private fun option(rv: RecyclerView, name: String, item: Int): AlertDialog? {
        // The row's options view opens a PopupMenu. The shadow's latest popup then fires the
        // chosen item id directly.
        row(rv, name).findViewById<View>(R.id.options).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(item, 0)
        Host.idle(100)
        // Gives null unless the latest dialog is still showing.
        return ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
    }

    /**
     * Searches the view tree depth first for the first EditText and gives null if there is none.
     */
    private fun edit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }

    private fun rename(rv: RecyclerView, from: String, to: String) {
        val d = option(rv, from, R.id.menuRename)!!
        val field = edit(d.window!!.decorView)!!
        // The field starts with the name minus its last extension, so Holiday.mp4 shows Holiday. A
        // name with no dot, such as Wedding, shows whole.
        assertEquals(from.substringBeforeLast('.'), field.text.toString())
        // The typed name has no extension, and the old one is kept, so Trip becomes Trip.mp4.
        field.setText(to)
        d.getButton(BUTTON_POSITIVE).performClick()
        Host.idle(100)
    }

    private fun delete(rv: RecyclerView, name: String) {
        val d = option(rv, name, R.id.menuDelete)!!
        assertEquals("Are you sure you want to delete \"$name\" from your device?", shadowOf(d).message.toString())
        // In this confirmation the negative button is the one that deletes, as the checks after
        // each call show.
        d.getButton(BUTTON_NEGATIVE).performClick()
        Host.idle(100)
    }

    /** Shares the row's file; returns the type and the stream of the intent inside the chooser. */
    private fun share(rv: RecyclerView, name: String): Pair<String, Uri> {
        // Share goes through a chooser, so the ACTION_SEND intent is unwrapped from its
        // EXTRA_INTENT.
        option(rv, name, R.id.menuShare)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        return send.type!! to send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
    }

    /**
     * Finds the MediaStore row id for a path, to match against the trailing id of a shared content
     * URI.
     */
    private fun mediaStoreId(file: File) = main.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            arrayOf("_id"), "_data = ?", arrayOf(file.path), null)!!.use { it.moveToFirst(); it.getLong(0) }

    /** Add to playlist: a new one of at least 4 characters, then each later file into it. */
    private fun addToPlaylist(rv: RecyclerView, first: String, next: String, playlist: String, kind: String) {
        val d = option(rv, first, R.id.menuAddPlaylist)!!
        // With no playlist of this kind yet, the spinner is hidden and only the create field
        // shows.
        assertEquals(View.GONE, d.findViewById<View>(R.id.playlists).visibility)
        val create = d.findViewById<View>(R.id.addNewPlaylistButton)
        // Three characters, here the first three of the name, leave Create disabled; the full name
        // enables it.
        d.findViewById<EditText>(R.id.newPlaylist).setText(playlist.take(3))
        assertFalse(create.isEnabled)
        d.findViewById<EditText>(R.id.newPlaylist).setText(playlist)
        assertTrue(create.isEnabled)
        create.performClick()
        assertEquals("Playlist created successfully", ShadowToast.getTextOfLatestToast())
        assertFalse(d.isShowing)
        assertEquals(listOf(playlist), Playlists.getplaylists(kind))

        val d2 = option(rv, next, R.id.menuAddPlaylist)!!
        val spinner = d2.findViewById<Spinner>(R.id.playlists)
        val add = d2.findViewById<View>(R.id.addToPlaylistButton)
        // Position 0 is the prompt Select Playlist, so Add stays disabled until position 1, the
        // new playlist, is selected.
        assertEquals(listOf("Select Playlist", playlist), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        assertFalse(add.isEnabled)
        spinner.setSelection(1)
        Host.idle(100)
        assertTrue(add.isEnabled)
        add.performClick()
        assertEquals("Added successfully", ShadowToast.getTextOfLatestToast())
        // The playlist holds the first file's id and then the second's, in the order they were
        // added.
        assertEquals(listOf(id(first), id(next)), Playlists.getPlaylistSongs(playlist))
    }

    @Test fun videosTab() {
        start()
        val rv = list(R.id.videos, 2, R.id.recycler)
        rename(rv, "Holiday.mp4", "Trip")
        assertTrue(File(movies, "Trip.mp4").exists())
        assertFalse(File(movies, "Holiday.mp4").exists())
        // Renaming also updates the stored path, not only the file on disk.
        assertEquals(File(movies, "Trip.mp4").path, db.videos.single { it.name == "Trip.mp4" }.data)
        assertEquals(setOf("Trip.mp4", "Birthday.mp4"), names(rv).toSet())

        // a taken name is refused and nothing changes
        rename(rv, "Birthday.mp4", "Trip")
        assertEquals("This Name Already Exists", ShadowToast.getTextOfLatestToast())
        assertTrue(File(movies, "Birthday.mp4").exists())
        assertEquals(setOf("Trip.mp4", "Birthday.mp4"), names(rv).toSet())

        val (type, stream) = share(rv, "Birthday.mp4")
        assertEquals("video/*", type)
        // Video shares carry a content URI whose trailing id is the file's MediaStore row id.
        assertEquals(mediaStoreId(File(movies, "Birthday.mp4")), ContentUris.parseId(stream))

        addToPlaylist(rv, "Trip.mp4", "Birthday.mp4", "Clips", Playlists.PLAYLISTS_VIDEO)
        delete(rv, "Birthday.mp4")
        assertFalse(File(movies, "Birthday.mp4").exists())
        assertEquals(listOf("Trip.mp4"), db.videos.map { it.name })
        assertEquals(listOf("Trip.mp4"), names(rv))
    }

    @Test fun audiosTab() {
        start()
        // A video playlist made before the Audios tab opens. It must not be offered for audio, but
        // its name stays taken.
        Playlists.newPlaylist(Playlists.PLAYLISTS_VIDEO, "Road Trip")
        val rv = list(R.id.audios, 3, R.id.recycler)
        rename(rv, "Song.wav", "Anthem")
        assertTrue(File(music, "Anthem.wav").exists())
        assertEquals(File(music, "Anthem.wav").path, db.audios.single { it.name == "Anthem.wav" }.data)
        assertEquals(setOf("Anthem.wav", "Tune.wav"), names(rv).toSet())

        val (type, stream) = share(rv, "Tune.wav")
        assertEquals("audio/*", type)
        // Audio shares carry a URI whose path is the file path itself, unlike the content URI used
        // for video.
        assertEquals(File(music, "Tune.wav").path, stream.path)

        // only audio playlists are offered; a video playlist's name is still taken
        addToPlaylist(rv, "Anthem.wav", "Tune.wav", "Mixes", Playlists.PLAYLISTS_AUDIO)
        val d = option(rv, "Tune.wav", R.id.menuAddPlaylist)!!
        d.findViewById<EditText>(R.id.newPlaylist).setText("Road Trip")
        d.findViewById<View>(R.id.addNewPlaylistButton).performClick()
        assertEquals("Playlist Already Exists", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Mixes"), Playlists.getplaylists(Playlists.PLAYLISTS_AUDIO))

        // a file that can't be deleted keeps its row
        File(music, "Tune.wav").delete()
        delete(rv, "Tune.wav")
        assertEquals("Something went wrong while deleting this file", ShadowToast.getTextOfLatestToast())
        assertEquals(setOf("Anthem.wav", "Tune.wav"), names(rv).toSet())

        delete(rv, "Anthem.wav")
        assertFalse(File(music, "Anthem.wav").exists())
        assertEquals(listOf("Tune.wav"), db.audios.map { it.name })
        assertEquals(listOf("Tune.wav"), names(rv))
    }

    @Test fun folderVideos() {
        start()
        // An audio playlist exists here, yet addToPlaylist still finds the spinner hidden for a
        // video, so playlists are offered by kind.
        Playlists.newPlaylist(Playlists.PLAYLISTS_AUDIO, "Tunes")
        val folders = list(R.id.folders, 1, R.id.foldersContainer)
        row(folders, "Movies").performClick()
        // The folder's videos appear in the same Folders fragment, in its videosContainer list.
        val rv = main.fragments[1].view!!.findViewById<RecyclerView>(R.id.videosContainer)
        assertEquals(setOf("Holiday.mp4", "Birthday.mp4"), names(rv).toSet())

        val (type, stream) = share(rv, "Holiday.mp4")
        assertEquals("video/*", type)
        assertEquals(mediaStoreId(File(movies, "Holiday.mp4")), ContentUris.parseId(stream))

        addToPlaylist(rv, "Holiday.mp4", "Birthday.mp4", "Trips", Playlists.PLAYLISTS_VIDEO)

        // Typing Holiday collides with Holiday.mp4 once the kept extension is added.
        rename(rv, "Birthday.mp4", "Holiday")
        assertEquals("This Name Already Exists", ShadowToast.getTextOfLatestToast())
        rename(rv, "Birthday.mp4", "Party")
        assertTrue(File(movies, "Party.mp4").exists())
        assertFalse(File(movies, "Birthday.mp4").exists())
        assertEquals(File(movies, "Party.mp4").path, db.videos.single { it.name == "Party.mp4" }.data)

        delete(rv, "Holiday.mp4")
        assertFalse(File(movies, "Holiday.mp4").exists())
        assertEquals(listOf("Party.mp4"), db.videos.map { it.name })
        assertEquals(listOf("Party.mp4"), names(rv))
    }

    /** Files without an extension, which MediaStore lists by their content, are renamed without one. */
    @Test fun renameANameWithoutExtension() {
        start {
            // add writes a MediaStore row with path, display name, size and is_music 1 into the
            // given table. None of these files has an extension, and Trips/Picnic creates a third
            // folder.
            fun add(uri: Uri, file: File) = insert(uri, ContentValues().apply {
                put("_data", file.path); put("_display_name", file.name); put("_size", file.length()); put("is_music", 1)
            })
            add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Host.wav(File(movies, "Wedding"), 1000))
            add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Host.wav(File(tmp.root, "Trips/Picnic"), 1000))
            add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Host.wav(File(music, "Hum"), 1000))
        }
        rename(list(R.id.videos, 2, R.id.recycler), "Wedding", "Party")
        // Back returns the pager to Home, where the next tile is.
        main.onBackPressed()
        rename(list(R.id.audios, 3, R.id.recycler), "Hum", "Chant")
        main.onBackPressed()
        row(list(R.id.folders, 1, R.id.foldersContainer), "Trips").performClick()
        rename(main.fragments[1].view!!.findViewById(R.id.videosContainer), "Picnic", "Walk")
        // Each renamed row's path must match its new file, which still has no extension.
        for (file in listOf(File(movies, "Party"), File(music, "Chant"), File(tmp.root, "Trips/Walk")))
            assertEquals(file.path, all().single { it.name == file.name }.data)
        assertTrue(File(movies, "Party").isFile && File(music, "Chant").isFile && File(tmp.root, "Trips/Walk").isFile)
    }
}
