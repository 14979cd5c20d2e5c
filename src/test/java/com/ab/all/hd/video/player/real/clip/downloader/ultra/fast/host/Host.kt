/*
 * Keeps a test's host-side setup in one object whose state lasts across tests until reset. A test
 * calls mediaStore and grantStorage before launch. launch builds MainActivity from the launcher
 * intent and then runs the services its start asked for. The services map keeps one controller per
 * Service class, so later runServices calls reach the same instance. idle moves the main looper's
 * clock, and reset clears the map and the static player.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.host

import android.Manifest
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.os.Looper
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.MainActivity
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.services.PlayerService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.time.Duration

/**
 * The host's part of a phone that Robolectric leaves to the test: media files and the MediaStore
 * that lists them, the storage permission, the services that the app starts, and the clock.
 */
object Host {
    /**
     * Entries are added on a class's first start, removed on its stop, and all cleared by reset.
     */
    private val services = HashMap<Class<*>, ServiceController<out Service>>()

    val app get() = RuntimeEnvironment.getApplication()

    /** Writes a silent mono 8 kHz 16-bit WAV of the given length. */
    fun wav(file: File, millis: Int): File {
        // 8000 samples a second of 2 bytes each make 16 bytes a millisecond, so 4000 ms gives
        // 64000 bytes of samples.
        val data = 16 * millis
        // The 44-byte WAV header, little-endian: the RIFF size 36 + data, which is the file less
        // its first 8 bytes. Then come PCM format 1, one channel, 8000 Hz, 16000 bytes a second
        // and 2-byte frames of 16 bits.
        val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
                .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
                .put("data".toByteArray()).putInt(data)
        file.parentFile.mkdirs()
        file.writeBytes(header.array() + ByteArray(data))
        return file
    }

    /** Installs the stand-in MediaStore over the folder and gives each video a frame for its thumbnail. */
    fun mediaStore(folder: File): MediaStoreProvider {
        val provider = Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        provider.scan(folder)
        folder.walk().filter { it.extension.lowercase() in MediaStoreProvider.VIDEO }.forEach {
            // The same duration the provider lists: Holiday.mp4 from the sample holds 64000 bytes
            // of samples and gives 4000.
            val duration = MediaStoreProvider.durationOf(it)
            ShadowMediaMetadataRetriever.addMetadata(it.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "$duration")
            ShadowMediaMetadataRetriever.addMetadata(it.absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160")
            ShadowMediaMetadataRetriever.addMetadata(it.absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "90")
            val frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) }
            // Frame times are in microseconds, so this frame sits at the midpoint: 4000 ms gives
            // 2000000.
            ShadowMediaMetadataRetriever.addFrame(it.absolutePath, duration * 1000 / 2, frame)
        }
        return provider
    }

    fun grantStorage() = shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Starts the app as the launcher does. */
    fun launch(): ActivityController<MainActivity> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        runServices()
        return controller
    }

    /**
     * Runs the services that the app started or stopped since the last call, as the system would:
     * a started one gets onCreate once and onStartCommand per start, a stopped one onDestroy.
     * VideoFinderService works on its own thread: this waits until it stops itself. What the main
     * looper holds runs before a stop, as a device delivers a broadcast long before the user can
     * stop the service; Robolectric would hand it to a receiver already unregistered.
     */
    fun runServices() {
        val shadow = shadowOf(app)
        while (true) {
            // Each read removes the intent from the queue; starts that a service queues while
            // starting are picked up by this same loop.
            val intent = shadow.nextStartedService ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Service>
            val controller = services.getOrPut(type) { Robolectric.buildService(type, intent).create() }
            // Flags 0 and startId 1 for every start, so a service sees the same id each time.
            controller.withIntent(intent).startCommand(0, 1)
            val service = controller.get()
            // Matched by simple name only. The wait has no time limit; idling the main looper on
            // each pass runs what the service's thread posts there meanwhile.
            while (type.simpleName == "VideoFinderService" && !shadowOf(service).isStoppedBySelf) {
                Thread.sleep(5)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        idle(0)
        while (true) {
            val intent = shadow.nextStoppedService ?: break
            // A stop for a class that never ran finds no controller and is dropped.
            services.remove(Class.forName(intent.component!!.className))?.destroy()
        }
        idle(0)
    }

    fun service(type: Class<*>) = services[type]?.get()

    /** Lets the main looper's clock run, so that playback and delayed work move on. */
    fun idle(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Ends what a test left running, since PlayerService keeps its state in static fields. */
    fun reset() {
        idle(0)
        // The service is destroyed before the static player is touched; a player still set after
        // that is released and cleared.
        services.remove(PlayerService::class.java)?.destroy()
        services.clear()
        PlayerService.player?.release()
        PlayerService.player = null
        PlayerService.isRunning = false
    }
}
