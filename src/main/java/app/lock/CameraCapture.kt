/*
 * Uses the deprecated android.hardware.Camera API, whose warnings are suppressed for the file.
 * capture opens the front camera and gives it a SurfaceTexture that is never drawn as its preview
 * target. It starts the preview and asks for a JPEG. The picture callback writes the file and then
 * releases the camera and texture. If a step throws first, the catch releases whatever was opened.
 */
@file:Suppress("DEPRECATION")

package app.lock

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.Camera
import app.logging.AppLogger
import java.io.File

/**
 * Takes one photo with the front camera, without a preview on screen, and writes the JPEG to
 * [path]. Any failure (no camera, camera in use) is only logged.
 */
class CameraCapture(private val context: Context, private val path: String) {

    fun capture() {
        var camera: Camera? = null
        var texture: SurfaceTexture? = null
        try {
            val opened = Camera.open(frontCameraId())
            camera = opened
            // A preview target must be set before startPreview, and takePicture needs a running
            // preview.
            val surface = SurfaceTexture(0)
            texture = surface
            opened.setPreviewTexture(surface)
            opened.startPreview()
            // The callback runs after capture has returned, so on the success path the camera
            // stays open until the JPEG arrives.
            opened.takePicture(null, null) { data, _ ->
                savePicture(data)
                release(opened, surface)
            }
        } catch (e: Exception) {
            AppLogger.log("Intruder photo failed: $e")
            // camera is set only once open succeeded, and texture may still be null when the
            // failure came before it existed.
            camera?.let { release(it, texture) }
        }
    }

    /** The first front-facing camera, else camera 0. */
    private fun frontCameraId(): Int {
        val info = Camera.CameraInfo()
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return id
        }
        // Also 0 when there are no cameras at all; open then throws and the failure is logged.
        return 0
    }

    private fun savePicture(data: ByteArray?) {
        try {
            val file = File(path)
            file.parentFile?.mkdirs()
            // Missing data still writes a file, one of zero bytes.
            file.writeBytes(data ?: ByteArray(0))
            AppLogger.log("Intruder photo saved: $path")
        } catch (e: Exception) {
            AppLogger.log("Intruder photo not saved: $e")
        }
    }

    private fun release(camera: Camera, texture: SurfaceTexture?) {
        try {
            camera.stopPreview()
            camera.release()
        } catch (e: Exception) {
            AppLogger.log("Camera release failed: $e")
        }
        // The texture is released even when stopping or releasing the camera threw.
        texture?.release()
    }
}
