/*
 * Wraps the capture callback that capture events are passed to.
 */
package app.camera

import android.hardware.camera2.CameraCaptureSession

class CameraCallbackHolder(val callback: CameraCaptureSession.CaptureCallback)
