package com.prirero.android.feeds

import androidx.annotation.VisibleForTesting

import com.google.common.io.Files
import com.prirero.android.PrireRoApplication
import com.prirero.android.api.UrlLoader
import com.prirero.android.helpers.ExternalStorageHelper
import com.prirero.android.helpers.FileHelper

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import timber.log.Timber

class VideoFeedStorageManager {

    companion object {
        const val MAX_VIDEO_RECORDING_LENGTH_SECONDS_DEFAULT = 30
        const val VIDEOS_FOLDER = "PrireRo/Videos"
        const val VIDEO_TEMP_FILE_NAME = "file.mp4"
        const val VIDEO_MIME_TYPE_MP4 = "video/mp4"
    }


    /**
     * Returns a File object for the downloaded video and enqueues the download itself
     */
    fun enqueueVideoRequest(videoUrl: String, application: PrireRoApplication): File {
        // The name comes from the URL as passed in, before the node and auth key are added, so one
        // video keeps one cache file across events; distinct URLs with equal hash codes share a
        // file.
        val fileName = generateVideoFileName(videoUrl)
        val videoUrl = getFeedVideoUrl(videoUrl, application)

        val urlLoader = getUrlLoader(videoUrl)
        val videoFile = getVideoFile(fileName, application)

        // The file is returned before the download finishes, so callers may see it missing until
        // the download is complete; the scope is created per call and never cancelled.
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch(Dispatchers.Default) {
            downloadVideo(videoFile, urlLoader)
        }

        return videoFile
    }

    @VisibleForTesting
    fun generateVideoFileName(videoUrl: String): String =
            videoUrl.hashCode().toString() + ".mp4"

    @VisibleForTesting
    fun getFeedVideoUrl(videoUrl: String, application: PrireRoApplication): String =
            getVideoUrlWithAuthKey(localUrlToNodeOne(videoUrl, application), application)

    @VisibleForTesting
    fun getUrlLoader(videoUrl: String): UrlLoader = UrlLoader(videoUrl)

    @VisibleForTesting
    fun getCacheDir(application: PrireRoApplication): File =
        ExternalStorageHelper.getCacheDir(application.applicationContext)

    @VisibleForTesting
    fun getVideoFile(videoFileName: String, application: PrireRoApplication): File =
        File(getCacheDir(application), videoFileName)

    @VisibleForTesting
    fun localUrlToNodeOne(videoUrl: String, application: PrireRoApplication): String {
        // Throws if no event is active, even though getVideoUrlWithAuthKey tolerates a null event.
        val event = application.activeEvent!!
        // Only the exact local development prefix is rewritten; any other URL passes through
        // unchanged.
        return videoUrl.replace(
            "http://0.0.0.0:54236/dbdev",
            event.nodeUrl + "/dbnode" /* remote node prefix */,
            false
        )
    }

    @VisibleForTesting
    fun showErrorLog(e: Throwable) {
        Timber.e(e)
    }

    @VisibleForTesting
    fun getVideoUrlWithAuthKey(videoUrl: String, application: PrireRoApplication):String {
        return if (application.activeEvent != null) {
            val activeEvent = application.activeEvent!!
            videoUrl + "?auth_key=" + activeEvent.serverAuthKey
        } else {
            videoUrl
        }
    }
    @VisibleForTesting
    fun downloadVideo(videoFile: File, urlLoader: UrlLoader) {
        try {
            // An existing cache file is treated as complete; downloads are written to a separate
            // file and only renamed to the cache file once fully written.
            if (videoFile.exists()) {
                // video is already downloaded so we just return it
                return
            }

            // The file named VIDEO_TEMP_FILE_NAME in the public videos folder is moved into this
            // cache entry only when this entry is the one for that file's own path.
            if (checkIfIsLocalVideo(videoFile)) {
                // check if video is local
                // it will be true if video is moved to the file
                return
            }
            val videoInputStream = urlLoader.inputStream
            val partialFile = File(videoFile.parentFile, videoFile.name + ".part")
            writeVideoFileOnFs(videoInputStream, partialFile)
            if (!partialFile.renameTo(videoFile)) {
                partialFile.delete()
            }
        } catch (e: UrlLoader.HttpException) {
            showErrorLog(e)
        } catch (e: IOException) {
            showErrorLog(e)
        }
    }

    @VisibleForTesting
    fun checkIfIsLocalVideo(videoFile: File): Boolean {
        try {
            val dir = File(
                    android.os.Environment.getExternalStoragePublicDirectory(
                            android.os.Environment.DIRECTORY_PICTURES
                    ), VIDEOS_FOLDER
            )

            val localVideoFile = File(dir, VIDEO_TEMP_FILE_NAME)

            if (localVideoFile.exists() && videoFile.name == generateVideoFileName(localVideoFile.path)) {
                Files.move(localVideoFile, videoFile)
                return true
            }
        } catch (e: IOException) {
            showErrorLog(e)
        }
        return false

    }

    @VisibleForTesting
    fun writeVideoFileOnFs(videoInputStream: InputStream, videoFile: File) {
        val out = FileOutputStream(videoFile)

        val buffer = ByteArray(FileHelper.readBufferDefaultSize)
        var length = videoInputStream.read(buffer)
        // read returns -1 at end of stream; a 0 would also stop the loop.
        while (length > 0) {
            out.write(buffer, 0, length)
            length = videoInputStream.read(buffer)
        }

        // The streams are closed only when the copy completes, so an exception leaves both open.
        out.flush()
        out.close()
        videoInputStream.close()
    }
}
