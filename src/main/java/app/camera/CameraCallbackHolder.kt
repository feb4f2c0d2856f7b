package app.camera

import android.hardware.camera2.CameraCaptureSession

/**
 * Wraps the capture callback that capture events are forwarded to.
 */
class CameraCallbackHolder(val callback: CameraCaptureSession.CaptureCallback)
