/*
 * Tests MainActivity under Robolectric from launch to playback. It covers the permission request
 * and the media scan that fills the Video table, and the Home tiles that move the pager. It also
 * covers searching the Folders, Videos and Audios tabs, the toolbar menu, the Back sequence and
 * the now-playing button. Most tests call start, which writes media, grants storage and launches.
 * The permission tests launch without the grant. Playback is checked by building PlayerActivity
 * from the intent the screen started and running PlayerService through Host.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.MainActivity
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.PlayerActivity
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.adapters.FolderAdapter
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.application.App
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.background.VideoFinderService
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.Video
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.fragments.FoldersFragment
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.host.Host
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.services.PlayerService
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/** The main screen: start and media scan, the Home tiles, the library tabs, the menu, Back and the now-playing button. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule val tmp = TemporaryFolder()

    @After fun tearDown() = Host.reset()

    /**
     * The Video table itself, so tests can insert or count rows without a scan.
     */
    private val dao get() = (Host.app as App).daoSession.videoDao

    /** Three videos in two folders and two music files. */
    private fun media() {
        // Movies gets two videos and Camera one, which is why the Folders tab reads Movies 2 and
        // Camera 1.
        Host.wav(File(tmp.root, "Movies/Holiday.mp4"), 4000)
        Host.wav(File(tmp.root, "Movies/Birthday.mp4"), 2500)
        Host.wav(File(tmp.root, "Camera/Clip.3gp"), 1500)
        Host.wav(File(tmp.root, "Music/Beat.wav"), 3000)
        Host.wav(File(tmp.root, "Music/Air.wav"), 1000)
        Host.mediaStore(tmp.root)
    }

    private fun start(): ActivityController<MainActivity> {
        media()
        Host.grantStorage()
        // Storage is granted before launch, unlike the two permission tests.
        return Host.launch()
    }

    private fun open(main: MainActivity, tile: Int) {
        main.findViewById<View>(tile).performClick()
        Host.idle(1000)
    }

    /**
     * tab is an index into main.fragments, and id picks a list within that fragment's view.
     */
    private fun list(main: MainActivity, tab: Int, id: Int = R.id.recycler) = main.fragments[tab].view!!.findViewById<RecyclerView>(id)

    /**
     * Joins the texts of the given ids in each row with a space, so name and videosCount give
     * Movies 2.
     */
    private fun rows(list: RecyclerView, vararg ids: Int = intArrayOf(R.id.name)) = (0 until list.childCount).map { i ->
        ids.joinToString(" ") { list.getChildAt(i).findViewById<TextView>(it).text.toString() }
    }

    private fun title(main: MainActivity) = main.findViewById<TextView>(R.id.appTitle).text.toString()

    /**
     * The toolbar is the title's parent, and its ColorDrawable background carries the theme color.
     */
    private fun toolbarColor(main: MainActivity) = ((main.findViewById<View>(R.id.appTitle).parent as View).background as ColorDrawable).color

    /**
     * Casts to the support AlertDialog, so it throws if the latest dialog is of another type.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun type(main: MainActivity, tab: Int, text: String) {
        main.fragments[tab].view!!.findViewById<EditText>(R.id.search).setText(text)
        Host.idle(100)
    }

    private fun visible(main: MainActivity, id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Takes the activity the main screen started, checks that it is the player, runs it and gives
     * the name of the item it chose. That is read before the clock moves: here a WAV plays out
     * within a few ms of clock time, and repeat-all then moves on to the next item.
     */
    private fun play(main: MainActivity): String {
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        // Only create() runs before the choice is read, so PlayerService.videos and
        // currentPosition must already be set by then.
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).create()
        val chosen = PlayerService.videos!![PlayerService.currentPosition].name
        player.start().postCreate(null).resume().visible()
        // Starting the queued services is what makes PlayerService run and the player play.
        Host.runServices()
        assertTrue(PlayerService.isRunning && PlayerService.player!!.isPlaying())
        return chosen
    }

    private fun menu(main: MainActivity, item: Int) {
        (main.findViewById<View>(R.id.appTitle).parent as ViewGroup).getChildAt(0).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(item, 0)
        Host.idle(100)
    }

    @Test fun startAppliesSavedThemeAsksPermissionThenScansAndRefreshesTabs() {
        media()
        // The theme is saved before launch, so the first screen must already be green.
        Prefs.putInt("theme", R.style.AppTheme_No_Green)
        val gone = File(tmp.root, "Movies/Old.mp4")
        // A row for a file that does not exist, which the scan must drop.
        dao.insert(Video().apply { name = gone.name; data = gone.path; type = 1 })
        val main = Host.launch().get()
        assertEquals(ContextCompat.getColor(main, R.color.green), toolbarColor(main))
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // Before permission, the Videos tab shows the table as it stands, stale row included.
        assertEquals(listOf("Old.mp4"), rows(list(main, 2)))

        Host.grantStorage()
        // Granting starts the scan, and runServices and idle let it finish and the tabs refresh.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        Host.runServices()
        Host.idle(1000)

        val stored = dao.loadAll()
        // Old.mp4 is gone and all five files are stored. They are sorted here because storage
        // order is not checked.
        assertEquals(listOf("Air.wav", "Beat.wav", "Birthday.mp4", "Clip.3gp", "Holiday.mp4"), stored.map { it.name }.sorted())
        val videos = stored.filter { it.type == 1 }
        assertEquals(3, videos.size)
        // Each of the three videos gets a thumbnail file on disk.
        videos.forEach { assertTrue(it.name, File(it.thumbnail).isFile) }
        assertEquals(listOf("Movies 2", "Camera 1"), rows(list(main, 1, R.id.foldersContainer), R.id.name, R.id.videosCount))
        assertEquals(listOf("Birthday.mp4", "Clip.3gp", "Holiday.mp4"), rows(list(main, 2)))
        assertEquals(listOf("Air.wav", "Beat.wav"), rows(list(main, 3)))
    }

    @Test fun refusedPermissionShowsPermissionErrorAndScansNothing() {
        media()
        val main = Host.launch().get()
        val request = shadowOf(main).lastRequestedPermission
        // Denial shows a Permission Error dialog and no scan: VideoFinderService never starts and
        // the table stays empty.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = dialog()
        assertTrue(dialog.isShowing)
        assertTrue(texts(dialog.window!!.decorView).contains("Permission Error"))
        Host.runServices()
        assertNull(Host.service(VideoFinderService::class.java))
        assertEquals(0L, dao.count())
    }

    @Test fun homeTilesOpenTabsWithTitleAndButtons() {
        val main = start().get()
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        listOf("Folders", "Videos", "Audios", "Playlist", "Favourite").forEachIndexed { i, name ->
            assertEquals("Video Player", title(main))
            // Tile i moves the pager to page i+1 and sets the title to that tab's name.
            open(main, intArrayOf(R.id.folders, R.id.videos, R.id.audios, R.id.playlist, R.id.favourite)[i])
            assertEquals(i + 1, pager.currentItem)
            assertEquals(name, title(main))
            // Search shows on Folders, Videos and Audios only (i < 3), and Add playlist only on
            // Playlist (i == 3). Going back to page 0 hides both.
            assertEquals(name, i < 3, visible(main, R.id.searchButton))
            assertEquals(name, i == 3, visible(main, R.id.addPlaylist))
            main.setTab(0)
            Host.idle(1000)
            assertFalse(visible(main, R.id.searchButton) || visible(main, R.id.addPlaylist))
        }
    }

    @Test fun foldersTabOpensAFolderAndSearches() {
        val main = start().get()
        open(main, R.id.folders)
        val folders = list(main, 1, R.id.foldersContainer)
        assertEquals(listOf("Movies 2", "Camera 1"), rows(folders, R.id.name, R.id.videosCount))

        main.findViewById<View>(R.id.searchButton).performClick()
        // Search ignores case: CAM matches Camera.
        type(main, 1, "CAM")
        assertEquals(listOf("Camera 1"), rows(folders, R.id.name, R.id.videosCount))
        folders.getChildAt(0).performClick()
        type(main, 1, "clip")
        // Searching inside an opened folder filters that folder's videos.
        assertEquals(listOf("Clip.3gp"), rows(list(main, 1, R.id.videosContainer)))
        // Back closes the folder, and clearing the search then lists both folders again.
        main.onBackPressed()
        type(main, 1, "")
        assertEquals(listOf("Movies", "Camera"), rows(folders))

        folders.getChildAt(0).performClick()
        Host.idle(500)
        val videos = list(main, 1, R.id.videosContainer)
        assertTrue(videos.isShown)
        assertEquals("Movies", title(main))
        // Durations come from the file lengths: 2500 shows as 0 min2 sec and 4000 as 0 min4 sec.
        assertEquals(listOf("Birthday.mp4 0 min2 sec", "Holiday.mp4 0 min4 sec"), rows(videos, R.id.name, R.id.duration))
        type(main, 1, "holi")
        assertEquals(listOf("Holiday.mp4"), rows(videos))
        videos.getChildAt(0).performClick()
        // Tapping the filtered row plays that video, not the first video of the whole folder.
        assertEquals("Holiday.mp4", play(main))
    }

    @Test fun foldersGroupVideosByParentDirectoryInOrderOfFirstVideo() {
        // Launched without media or permission. Rows are inserted straight into the table and the
        // fragment is told to update.
        val main = Host.launch().get()
        listOf("/s/Movies/b.mp4" to 1, "/s/DCIM/Camera/c.mp4" to 1, "/s/Movies/a.mp4" to 1, "/s/Movies/Trips/d.mp4" to 1, "/s/Movies/e.mp3" to 0)
                .forEach { (path, kind) -> dao.insert(Video().apply { data = path; name = File(path).name; type = kind }) }
        (main.fragments[1] as FoldersFragment).updateViews()
        val adapter = list(main, 1, R.id.foldersContainer).adapter as FolderAdapter
        // Videos are grouped by the name of their parent directory, in the order each folder's
        // first video appears. b.mp4 puts Movies first, c.mp4 puts Camera next, d.mp4 puts Trips
        // last, and a.mp4 joins Movies after b.mp4. e.mp3 has type 0, so it appears in no group.
        assertEquals(listOf("Movies" to listOf("b.mp4", "a.mp4"), "Camera" to listOf("c.mp4"), "Trips" to listOf("d.mp4")),
                adapter.folders.map { it.data!!.name to it.data!!.videos.map { v -> v.name } })
    }

    @Test fun videosTabShowsDetailsSearchesAndPlaysTheTappedVideo() {
        val main = start().get()
        open(main, R.id.videos)
        val videos = list(main, 2)
        // Rows are sorted by name and show duration and size in MB.
        assertEquals(listOf("Birthday.mp4 0 min2 sec 0.04 MB", "Clip.3gp 0 min1 sec 0.02 MB", "Holiday.mp4 0 min4 sec 0.06 MB"),
                rows(videos, R.id.name, R.id.duration, R.id.size))
        (0 until videos.childCount).forEach { assertTrue(videos.getChildAt(it).findViewById<ImageView>(R.id.imag).drawable is BitmapDrawable) }

        main.findViewById<View>(R.id.searchButton).performClick()
        type(main, 2, "DAY")
        assertEquals(listOf("Birthday.mp4", "Holiday.mp4"), rows(videos))
        type(main, 2, "")
        assertEquals(3, videos.childCount)

        videos.getChildAt(1).performClick()
        // Row 1 in that name order is Clip.3gp, and audioVideo stays false for a video.
        assertEquals("Clip.3gp", play(main))
        assertFalse(PlayerService.audioVideo)
    }

    @Test fun audiosTabSearchesAndPlaysInAudioMode() {
        val main = start().get()
        open(main, R.id.audios)
        val audios = list(main, 3)
        assertEquals(listOf("Air.wav", "Beat.wav"), rows(audios))
        main.findViewById<View>(R.id.searchButton).performClick()
        type(main, 3, "be")
        assertEquals(listOf("Beat.wav"), rows(audios))

        audios.getChildAt(0).performClick()
        assertEquals("Beat.wav", play(main))
        // Playing from Audios sets audioVideo and queues every audio file, not only the one found
        // by search.
        assertTrue(PlayerService.audioVideo)
        assertEquals(listOf("Air.wav", "Beat.wav"), PlayerService.videos!!.map { it.name }.sorted())
    }

    @Test fun menuSortsVideosAndAudios() {
        val main = start().get()
        menu(main, R.id.menuSortBy)
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.durationDes, 0)
        Host.idle(1000)
        // Duration descending is saved as type 1 with order false. Both lists reorder: Holiday
        // 4000, Birthday 2500, Clip 1500, and Beat 3000 before Air 1000.
        assertEquals(1, Prefs.getInt("type", -1))
        assertFalse(Prefs.getBoolean("order", true))
        assertEquals(listOf("Holiday.mp4", "Birthday.mp4", "Clip.3gp"), rows(list(main, 2)))
        assertEquals(listOf("Beat.wav", "Air.wav"), rows(list(main, 3)))
    }

    @Test fun menuThemeIsSavedAndTheScreenRestartsInIt() {
        val controller = start()
        val main = controller.get()
        val oldVideos = list(main, 2)
        menu(main, R.id.menuTheme)
        dialog().findViewById<View>(R.id.theme5)!!.performClick()
        // The choice is saved, this screen finishes and a new MainActivity starts in the dark
        // theme.
        assertEquals(R.style.AppTheme_No_Dark, Prefs.getInt("theme", -1))
        assertTrue(main.isFinishing)
        val restart = shadowOf(main).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        val again = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        assertEquals(ContextCompat.getColor(again, R.color.dark), toolbarColor(again))
        // the finished screen no longer refreshes when the library changes
        controller.pause().stop().destroy()
        dao.insert(Video().apply { name = "New.mp4"; data = File(tmp.root, "New.mp4").path; type = 1 })
        LocalBroadcastManager.getInstance(Host.app).sendBroadcast(Intent("DATA_UPDATED"))
        Host.idle(100)
        assertEquals(4, list(again, 2).adapter!!.itemCount)
        assertEquals(3, oldVideos.adapter!!.itemCount)
    }

    @Test fun menuRateUsShowsTheRatingDialog() {
        val main = start().get()
        menu(main, R.id.menuRateUs)
        val rating = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(rating.isShowing)
        // The rating dialog is titled with the app name.
        assertEquals(main.getString(R.string.app_name), shadowOf(rating).title.toString())
    }

    @Test fun backClosesFolderThenGoesHomeThenAsksForRatingUntilGiven() {
        val main = start().get()
        open(main, R.id.folders)
        list(main, 1, R.id.foldersContainer).getChildAt(1).performClick()
        Host.idle(500)
        // The first Back closes the open folder but stays on the Folders page.
        main.onBackPressed()
        Host.idle(500)
        assertFalse(main.isVideosOpen)
        assertFalse(list(main, 1, R.id.videosContainer).isShown)
        assertNotEquals("Camera", title(main))
        assertEquals(1, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
        // The second Back returns to Home.
        main.onBackPressed()
        Host.idle(1000)
        assertEquals(0, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals("Video Player", title(main))

        // On Home, Back asks for a rating while App.rate is false. Negative dismisses and stays,
        // positive saves App.rate and shows another dialog, and once the rating is saved Back
        // finishes.
        main.onBackPressed()
        assertTrue(texts(dialog().window!!.decorView).contains("Please rate us at PlayStore"))
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        Host.idle(100)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.idle(100)
        assertTrue(Prefs.getBoolean(App.rate, false))
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)

        // Cleared so a fresh screen asks again; Neutral there finishes the activity.
        Prefs.putBoolean(App.rate, false)
        val other = Host.launch().get()
        other.onBackPressed()
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        Host.idle(100)
        assertTrue(other.isFinishing)
    }

    @Test fun nowPlayingButtonShowsWhilePlayingAndReturnsToThePlayer() {
        val controller = start()
        val main = controller.get()
        assertFalse(visible(main, R.id.currentPlay))
        open(main, R.id.audios)
        list(main, 3).getChildAt(1).performClick()
        // The button is checked after resume, so each change of playback state below is followed
        // by a pause and resume.
        controller.pause()
        play(main)
        controller.resume()
        assertTrue(visible(main, R.id.currentPlay))

        main.findViewById<View>(R.id.currentPlay).performClick()
        val back = shadowOf(main).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, back.component!!.className)
        // The flag brings the running player to the front instead of starting a new one.
        assertTrue(back.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)

        // A paused player hides the button, and playing again shows it.
        PlayerService.player!!.pause()
        controller.pause().resume()
        assertFalse(visible(main, R.id.currentPlay))
        PlayerService.player!!.play()
        controller.pause().resume()
        assertTrue(visible(main, R.id.currentPlay))
        controller.pause()
        main.stopService(Intent(main, PlayerService::class.java))   // as Back in the paused player does
        Host.runServices()
        // Once the service has stopped, the button hides on resume.
        controller.resume()
        assertFalse(visible(main, R.id.currentPlay))
    }
}
