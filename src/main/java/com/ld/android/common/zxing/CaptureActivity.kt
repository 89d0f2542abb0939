/*
 * QR scanning screen: a full-screen SurfaceView shows the camera preview, and zxing's QR reader
 * decodes every preview frame. The camera is opened in onResume and released in onPause, so it is
 * held only while the screen is in the foreground. The preview display is attached in onResume if
 * the surface already exists, or in surfaceCreated when the surface appears later. The first frame
 * that decodes sets RESULT_OK with the text and finishes the activity.
 */
package com.ld.android.common.zxing

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * 扫一扫: 相机预览的每一帧交给zxing识别二维码, 识别成功后以extra "result"返回文本
 */
class CaptureActivity : Activity(), Camera.PreviewCallback, SurfaceHolder.Callback {
    private lateinit var preview: SurfaceView
    private var camera: Camera? = null
    /**
     * A single reader is reused for every frame.
     */
    private val reader = QRCodeReader()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preview = SurfaceView(this)
        preview.holder.addCallback(this)
        setContentView(preview)
    }

    override fun onResume() {
        super.onResume()
        camera = Camera.open().apply {
            setPreviewCallback(this@CaptureActivity)
            // If the surface is not ready yet, surfaceCreated attaches it once it exists.
            if (preview.holder.surface?.isValid == true) setPreviewDisplay(preview.holder)
            startPreview()
        }
    }

    override fun onPause() {
        camera?.run {
            // The callback is cleared before release so that no frame arrives for a released
            // camera.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
        super.onPause()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        camera?.setPreviewDisplay(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val size = camera.parameters.previewSize
        // The whole frame is the crop area, and only the luminance plane at the start of the
        // preview data is read.
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        try {
            val result = reader.decode(BinaryBitmap(HybridBinarizer(source)))
            setResult(RESULT_OK, Intent().putExtra("result", result.text))
            finish()
        } catch (e: ReaderException) {
            // 这一帧中没有可识别的二维码
        }
    }
}
