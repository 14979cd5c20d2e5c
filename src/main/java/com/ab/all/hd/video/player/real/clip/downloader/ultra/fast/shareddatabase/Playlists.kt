/*
 * Keeps audio and video playlists plus two favourites lists in Prefs as JSON strings, all through
 * static companion functions. Each category key (PLAYLISTS_AUDIO or PLAYLISTS_VIDEO) holds a JSON
 * array of playlist names, and each playlist name is itself a Prefs key whose value is a JSON
 * array of numeric ids. The favourites use the same id-array format under FAV_AUDIO and FAV_VIDEO,
 * so getPlaylistSongs can read them too. Every change is read-modify-write: load the array, edit
 * it in memory, serialize it with Gson and store it back under the same key.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.shareddatabase

import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.utils.ListDeserializerDoubleAsIntFix
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.pixplicity.easyprefs.library.Prefs

import java.util.ArrayList

class Playlists {

    companion object {

        /**
         * Prefs key names; callers can read them anywhere but only code inside this companion can
         * assign them.
         */
        var FAV_AUDIO = "FAV_AUDIO"
            private set
        var FAV_VIDEO = "FAV_VIDEO"
            private set
        var PLAYLISTS_AUDIO = "PLAYLISTS_AUDIO"
            private set
        var PLAYLISTS_VIDEO = "PLAYLISTS_VIDEO"
            private set

        /**
         * returns true after successful creation
         * returns false if playlist already exists
         */
        fun newPlaylist(category:String, name:String,id: Long):Boolean{
            // The duplicate check covers both categories, not just the given one, so a name
            // already used for a video playlist cannot be reused for audio. Then the name is
            // appended to the category's list and the playlist key is seeded with a one-element
            // array, e.g. id 42 stores "[42]".
            if(isPlaylistExists(name))
                return false
            val playlists = getplaylists(category)
            playlists.add(name)
            val playlistsListAsString = Gson().toJson(playlists)
            Prefs.putString(category,playlistsListAsString)
            val firstSong = arrayListOf(id)
            val first_song_string = Gson().toJson(firstSong)
            Prefs.putString(name,first_song_string)
            return true
        }
        /**
         * Same steps as the overload above, except the new playlist key is seeded with an empty
         * array "[]".
         */
        fun newPlaylist(category: String,name: String):Boolean{
            if(isPlaylistExists(name))
                return false

            val playlists = getplaylists(category)
            playlists.add(name)
            val playlistsListAsString = Gson().toJson(playlists)
            Prefs.putString(category,playlistsListAsString)

            val tempList = arrayListOf<String>()
            val tempListString = Gson().toJson(tempList)

            Prefs.putString(name,tempListString)
            return true
        }

        /**
         * A missing key yields a new empty list; otherwise Gson parses into a raw ArrayList, which
         * is cast unchecked to ArrayList<String>.
         */
        fun getplaylists(category: String): ArrayList<String> {
            val playlistsListAsString = Prefs.getString(category,null)
            val playlists = if(playlistsListAsString==null) arrayListOf<String>()
            else Gson().fromJson(playlistsListAsString,ArrayList::class.java) as ArrayList<String>
            return playlists
        }

        /**
         * Merges both categories with video names first, e.g. video ["A"] and audio ["B"] give
         * ["A", "B"].
         */
        fun getplaylists() :ArrayList<String>{
            val playlistsListAsString1 = Prefs.getString(PLAYLISTS_AUDIO,null)
            val playlists1 = if(playlistsListAsString1==null) arrayListOf<String>() else Gson().fromJson(playlistsListAsString1,ArrayList::class.java) as ArrayList<String>
            val playlistsListAsString2 = Prefs.getString(PLAYLISTS_VIDEO,null)
            val playlists2 = if(playlistsListAsString2==null) arrayListOf<String>() else Gson().fromJson(playlistsListAsString2,ArrayList::class.java) as ArrayList<String>
            playlists2.addAll(playlists1)
            return  playlists2

        }

        /**
         * True only when the name is listed under PLAYLISTS_AUDIO; any other name, including every
         * video playlist, gives false.
         */
        fun isAudioPlaylist(name: String?): Boolean {
            val playlistsListAsString = Prefs.getString(PLAYLISTS_AUDIO,null)
            val playlists = if(playlistsListAsString==null) arrayListOf<String>()
            else Gson().fromJson(playlistsListAsString,ArrayList::class.java) as ArrayList<String>
            return playlists.contains(name)
        }

        fun getPlaylistSongs(name:String):ArrayList<Long>{
            val playlistStringList = Prefs.getString(name,null)
            val playlist = if (playlistStringList==null) arrayListOf<Long>()
            else {
                // Plain Gson parsing into a raw ArrayList turns JSON numbers into Double, so id
                // lists are read through a Gson with ListDeserializerDoubleAsIntFix registered for
                // ArrayList.
                val gson = GsonBuilder().registerTypeAdapter(ArrayList::class.java, ListDeserializerDoubleAsIntFix()).create()
                gson.fromJson(playlistStringList, ArrayList::class.java) as ArrayList<Long>
            }
            return playlist
        }

        fun isPlaylistExists(name : String):Boolean{
            val playlistAudio = getplaylists(PLAYLISTS_AUDIO)
            val playlistVideo = getplaylists(PLAYLISTS_VIDEO)
            return (playlistAudio.contains(name) || playlistVideo.contains(name))
        }

        fun addToPlaylist(name: String,id: Long): Boolean{
            // Returns false and writes nothing when the id is already present; otherwise appends
            // it at the end and saves the list.
            val playlist = getPlaylistSongs(name)

            if(!playlist.contains(id)){
                playlist.add(id)
                val playlistString = Gson().toJson(playlist)
                Prefs.putString(name,playlistString)
                return true
            }
            return false
        }

        fun removeFromplaylist(name: String, id: Long) {
            // The list is saved back even when the id was absent, leaving the stored array
            // unchanged.
            val playlist = getPlaylistSongs(name)
            playlist.remove(id)
            val playlistString = Gson().toJson(playlist)
            Prefs.putString(name,playlistString)
        }

        fun deletePlaylist(name: String) {
            // The playlist's id array is removed first, then both category lists are rewritten
            // whether or not they held the name, so even an unknown name leaves both lists stored,
            // as "[]" if they were never saved.
            Prefs.remove(name)
            val playlistsAudio = getplaylists(PLAYLISTS_AUDIO)
            if(playlistsAudio.contains(name))
                playlistsAudio.remove(name)
            val playlistAudioString = Gson().toJson(playlistsAudio)
            Prefs.putString(PLAYLISTS_AUDIO,playlistAudioString)

            val playlistsVideo = getplaylists(PLAYLISTS_VIDEO)
            if(playlistsVideo.contains(name))
                playlistsVideo.remove(name)
            val playlistVideoString = Gson().toJson(playlistsVideo)
            Prefs.putString(PLAYLISTS_VIDEO,playlistVideoString)
        }

        /**
         * Same duplicate rule as addToPlaylist, applied to the FAV_AUDIO key.
         */
        fun addFavAudio(id: Long):Boolean{
            val favAudio = getPlaylistSongs(FAV_AUDIO)
            if(!favAudio.contains(id)){
                favAudio.add(id)
                val playlist_string = Gson().toJson(favAudio)
                Prefs.putString(FAV_AUDIO,playlist_string)
                return true
            }
            return false
        }

        /**
         * Video counterpart of addFavAudio, working on the FAV_VIDEO key.
         */
        fun addFavVideo(id: Long):Boolean{
            val favVideo = getPlaylistSongs(FAV_VIDEO)
            if(!favVideo.contains(id)){
                favVideo.add(id)
                val playlist_string = Gson().toJson(favVideo)
                Prefs.putString(FAV_VIDEO,playlist_string)
                return true
            }
            return false
        }

        fun delFavAudio(id: Long){
            // getFavAudio reads the same key with the same parsing as getPlaylistSongs(FAV_AUDIO),
            // and the list is saved even if the id was not in it.
            val favAudio = getFavAudio()
            favAudio.remove(id)
            val playlist_string = Gson().toJson(favAudio)
            Prefs.putString(FAV_AUDIO,playlist_string)
        }

        fun delFavVideo(id: Long){
            val favVideo = getFavVideo()
            favVideo.remove(id)
            val playlist_string = Gson().toJson(favVideo)
            Prefs.putString(FAV_VIDEO,playlist_string)
        }

        /**
         * Returns an empty list when FAV_AUDIO was never stored; otherwise it parses the array the
         * same way as playlist songs.
         */
        fun getFavAudio():ArrayList<Long>{
            val favAudioString = Prefs.getString(FAV_AUDIO,null)
            val favAudio =
                if (favAudioString == null) {
                    arrayListOf()
                } else {
                    val gson = GsonBuilder().registerTypeAdapter(ArrayList::class.java, ListDeserializerDoubleAsIntFix()).create()
                    gson.fromJson(favAudioString, ArrayList::class.java) as ArrayList<Long>
                }
            return favAudio
        }

        /**
         * Video counterpart of getFavAudio, reading FAV_VIDEO.
         */
        fun getFavVideo():ArrayList<Long>{
            val favVideoString = Prefs.getString(FAV_VIDEO,null)
            val favVideo =
                if (favVideoString == null) {
                    arrayListOf()
                } else {
                    val gson = GsonBuilder().registerTypeAdapter(ArrayList::class.java, ListDeserializerDoubleAsIntFix()).create()
                    gson.fromJson(favVideoString, ArrayList::class.java) as ArrayList<Long>
                }
            return favVideo
        }
    }
}
