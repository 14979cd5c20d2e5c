/*
 * Exercises the Playlists store directly, with no screen. It covers creating playlists, adding and
 * removing ids, deleting, and the two favourite lists for video and audio. Ids are read back as
 * Long, so the tests use an id past the Int range to catch any narrowing along the way.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast

import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.shareddatabase.Playlists
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.shareddatabase.Playlists.Companion.PLAYLISTS_AUDIO
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.shareddatabase.Playlists.Companion.PLAYLISTS_VIDEO
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules of playlists and favourites as kept in Prefs (set up by App.onCreate). */
@RunWith(RobolectricTestRunner::class)
class PlaylistsTest {
    private val big = 3_000_000_000L // past Int: an id read back through Int or Double-to-Int would change

    @Test fun namesAreUniqueAcrossKindsAndIdsComeBackAsLong() {
        // newPlaylist returns false when either kind already uses the name. Its optional third
        // argument is a first id.
        assertTrue(Playlists.newPlaylist(PLAYLISTS_VIDEO, "Trips"))
        assertFalse("a name taken by a video playlist", Playlists.newPlaylist(PLAYLISTS_AUDIO, "Trips"))
        assertFalse(Playlists.newPlaylist(PLAYLISTS_VIDEO, "Trips", 9))
        assertTrue(Playlists.newPlaylist(PLAYLISTS_AUDIO, "Songs", big))
        assertTrue(Playlists.newPlaylist(PLAYLISTS_AUDIO, "Calm"))

        assertEquals(listOf("Trips"), Playlists.getplaylists(PLAYLISTS_VIDEO))
        // With no kind given, every playlist name comes back in creation order.
        assertEquals(listOf("Trips", "Songs", "Calm"), Playlists.getplaylists())
        assertTrue(Playlists.isAudioPlaylist("Songs"))
        assertFalse(Playlists.isAudioPlaylist("Trips"))
        // An empty playlist and an unknown name both read as an empty list.
        assertEquals(emptyList<Long>(), Playlists.getPlaylistSongs("Trips"))
        assertEquals(emptyList<Long>(), Playlists.getPlaylistSongs("Nowhere"))
        // Long elements, equal to the ids stored (a Double 3.0E9 would not equal 3000000000L)
        assertEquals(listOf<Any>(big), Playlists.getPlaylistSongs("Songs").toList())

        // only whole numbers become Long; other elements are read as Gson reads them
        Prefs.putString("Mixed", "[4, 2.5, \"x\"]")
        // A raw JSON array stored straight under a name is read back like a playlist.
        assertEquals(listOf<Any>(4L, 2.5, "x"), Playlists.getPlaylistSongs("Mixed").toList<Any>())
    }

    @Test fun addRemoveAndDelete() {
        Playlists.newPlaylist(PLAYLISTS_VIDEO, "Trips", 5)
        Playlists.newPlaylist(PLAYLISTS_AUDIO, "Songs", 5)
        // 5 was the first id, so adding it again returns false and keeps a single copy.
        assertFalse("already there", Playlists.addToPlaylist("Trips", 5))
        assertTrue(Playlists.addToPlaylist("Trips", big))
        assertTrue(Playlists.addToPlaylist("Trips", 7))
        assertFalse(Playlists.addToPlaylist("Trips", big))
        // Insertion order is kept: the first id, then big, then 7.
        assertEquals(listOf(5L, big, 7L), Playlists.getPlaylistSongs("Trips"))

        Playlists.removeFromplaylist("Trips", big)
        Playlists.removeFromplaylist("Trips", 42) // absent: nothing changes
        assertEquals(listOf(5L, 7L), Playlists.getPlaylistSongs("Trips"))
        assertEquals("other playlists untouched", listOf(5L), Playlists.getPlaylistSongs("Songs"))

        // Deleting drops both the name and its ids, so a new playlist under the same name starts
        // empty.
        Playlists.deletePlaylist("Trips")
        assertFalse(Playlists.isPlaylistExists("Trips"))
        assertEquals(listOf("Songs"), Playlists.getplaylists())
        assertEquals(emptyList<Long>(), Playlists.getPlaylistSongs("Trips"))
        assertTrue("the name is free again", Playlists.newPlaylist(PLAYLISTS_AUDIO, "Trips"))
        assertEquals(emptyList<Long>(), Playlists.getPlaylistSongs("Trips"))

        Playlists.deletePlaylist("Songs")
        assertEquals(listOf("Trips"), Playlists.getplaylists())
    }

    @Test fun favouritesAddOnceAndRemove() {
        // Favourites start empty, refuse duplicates within each kind, and never show among
        // playlists.
        assertEquals(emptyList<Long>(), Playlists.getFavVideo())
        assertTrue(Playlists.addFavVideo(4))
        assertFalse("added once", Playlists.addFavVideo(4))
        assertTrue(Playlists.addFavVideo(big))
        assertTrue("audio favourites are apart", Playlists.addFavAudio(4))
        assertFalse(Playlists.addFavAudio(4))
        assertEquals(listOf(4L, big), Playlists.getFavVideo())
        assertEquals(listOf(4L), Playlists.getFavAudio())
        assertEquals("favourites are no playlists", emptyList<String>(), Playlists.getplaylists())

        Playlists.delFavVideo(4)
        // Removing an absent id changes nothing.
        Playlists.delFavVideo(8) // absent
        assertEquals(listOf(big), Playlists.getFavVideo())
        assertEquals(listOf(4L), Playlists.getFavAudio())
        Playlists.delFavAudio(4)
        assertEquals(emptyList<Long>(), Playlists.getFavAudio())
        // A removed id can be added again, and the add reports true.
        assertTrue(Playlists.addFavAudio(4))
    }
}
