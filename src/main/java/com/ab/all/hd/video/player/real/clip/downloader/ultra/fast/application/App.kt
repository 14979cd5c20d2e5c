/*
 * Starts app-wide services when the process begins and keeps one greenDAO session for the whole
 * process.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.application

import android.app.Application
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.ad.AdManager
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.SQLiteInit
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.DaoSession
import com.pixplicity.easyprefs.library.Prefs

/**
 * Holds the app-wide database session, opened on first use, and starts the Prefs store and the
 * ads SDK.
 */
class App : Application() {

    /**
     * Kotlin's lazy is synchronized by default, so the first access from any thread opens the
     * database once and every later access gets that same session.
     */
    val daoSession: DaoSession by lazy { SQLiteInit().getDb(this) }

    companion object {
        /** Prefs key, true once the user chose Rate in MainActivity's rating prompt. */
        const val rate = "rate"
    }

    override fun onCreate() {
        super.onCreate()
        Prefs.init(this)
        AdManager.initialize(this)
    }
}
