// Stand-in for sentry-android's FirstDrawDoneListener, with the member called here: runs a
// callback once, on the next draw of a view.
package io.sentry.android.core.internal.util

import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import io.sentry.android.core.BuildInfoProvider

class FirstDrawDoneListener(val view: View, val callback: Runnable) : ViewTreeObserver.OnDrawListener {

    private var done = false

    override fun onDraw() {
        if (done) {
            return
        }
        done = true
        // A draw listener can't be removed while the draw is being dispatched.
        view.post { view.viewTreeObserver.removeOnDrawListener(this) }
        // Runs inline mid-draw, unlike sentry-android, which posts it to the front of the main
        // queue.
        callback.run()
    }

    companion object {

        fun registerForNextDraw(window: Window, callback: Window.Callback?, runnable: Runnable, buildInfo: BuildInfoProvider) {
            window.callback = callback
            val view = window.decorView
            view.viewTreeObserver.addOnDrawListener(FirstDrawDoneListener(view, runnable))
        }
    }
}
