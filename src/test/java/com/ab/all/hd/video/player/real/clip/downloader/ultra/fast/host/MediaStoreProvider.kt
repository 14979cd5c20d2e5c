/*
 * Answers MediaStore-style content queries from an in-memory SQLite database that lives as long as
 * the provider. onCreate makes the tables and scan fills video and audio from a folder. query,
 * insert, update and delete take a URI's second path segment as the table and pass the rest to
 * SQLite unchanged. Host shares the extension sets and durationOf, so the videos it gives frames
 * are those listed here.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.host

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import java.io.File
import java.io.RandomAccessFile

/**
 * The host's part: a small stand-in for the phone's MediaStore. It serves the media files of one
 * folder from tables in memory (video, audio and images, as content://media/external/TABLE/media)
 * and takes the rows that the app inserts.
 */
class MediaStoreProvider : ContentProvider() {
    private val db = SQLiteDatabase.create(null)

    override fun onCreate(): Boolean {
        for (table in listOf("video", "audio"))
            db.execSQL("CREATE TABLE $table (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT," +
                    " duration INTEGER, _size INTEGER, artist TEXT, album_id INTEGER, is_music INTEGER)")
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, mime_type TEXT, datetaken INTEGER)")
        return true
    }

    /** Lists each file of the folder as a video or a music row by its extension. */
    fun scan(folder: File) {
        // Sorted by file name alone, not path, and each table counts its own ids. The sample
        // folder gives Birthday 1, Clip 2 and Holiday 3 in video, and Song 1 in audio.
        for (file in folder.walk().filter { it.isFile }.sortedBy { it.name }) {
            // The extension is lowercased, so .MP4 counts; files matching neither set are skipped.
            val table = when (file.extension.lowercase()) {
                in VIDEO -> "video"
                in AUDIO -> "audio"
                else -> continue
            }
            db.insert(table, null, ContentValues().apply {
                put("_data", file.absolutePath)
                put("_display_name", file.name)
                put("title", file.nameWithoutExtension)
                put("duration", durationOf(file))
                put("_size", file.length())
                put("artist", "Unknown")
                put("album_id", 1)
                put("is_music", 1)
            })
        }
    }

    private fun table(uri: Uri) = uri.pathSegments[1]

    /**
     * selection, its arguments and sortOrder run as SQL as given, so they may name only the
     * columns created in onCreate.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) =
            db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) =
            db.update(table(uri), values, selection, selectionArgs)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = db.delete(table(uri), selection, selectionArgs)

    override fun getType(uri: Uri): String? = null

    companion object {
        val VIDEO = setOf("mp4", "mkv", "avi", "3gp", "webm", "wmv", "mov")
        val AUDIO = setOf("mp3", "wav", "m4a", "ogg", "flac", "aac")

        /** A WAV file's length from its header; 0 for other kinds, whose length this host can't read. */
        fun durationOf(file: File): Long = RandomAccessFile(file, "r").use {
            val header = ByteArray(44)
            if (it.read(header) < 44 || String(header, 0, 4) != "RIFF") return 0
            // The byte rate is the little-endian int at bytes 28..31. Host.wav's 64044-byte file
            // of 4000 ms gives (64044 - 44) * 1000 / 16000 = 4000. A byte rate of 0 throws
            // ArithmeticException.
            val byteRate = (header[28].toLong() and 0xff) or ((header[29].toLong() and 0xff) shl 8) or
                    ((header[30].toLong() and 0xff) shl 16) or ((header[31].toLong() and 0xff) shl 24)
            (file.length() - 44) * 1000 / byteRate
        }
    }
}
