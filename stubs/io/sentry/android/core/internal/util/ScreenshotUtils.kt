// Stand-in for sentry-android's ScreenshotUtils, with the member called here: draws a view
// into a screenshot canvas.
package io.sentry.android.core.internal.util

import android.graphics.Canvas
import android.view.View
import io.sentry.ILogger
import io.sentry.SentryLevel
import java.util.concurrent.CountDownLatch

object ScreenshotUtils {

    fun drawScreenshot(view: View, canvas: Canvas, logger: ILogger, latch: CountDownLatch) {
        try {
            view.draw(canvas)
        } catch (throwable: Throwable) {
            logger.log(SentryLevel.ERROR, "Taking screenshot failed.", throwable)
        } finally {
            latch.countDown()
        }
    }
}
