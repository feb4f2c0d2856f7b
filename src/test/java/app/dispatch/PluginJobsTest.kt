/*
 * Each test builds a plugin or platform object, runs one DispatchRunnable with the tag for that
 * job, and checks what the object did: logs, stored properties, settled task sources, forwarded
 * callbacks, files or listener calls. recorder builds interface instances through a proxy that
 * turns every call into a list of the method name followed by its arguments, and returns null.
 */
package app.dispatch

import android.app.Activity
import android.graphics.*
import android.hardware.camera2.*
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.net.http.*
import android.os.*
import android.util.Log
import android.view.View
import android.webkit.*
import app.camera.CameraCallbackHolder
import app.metadata.*
import app.report.ErrorReporter
import com.google.android.gms.tasks.TaskCompletionSource
import io.flutter.plugins.firebase.analytics.FlutterFirebaseAnalyticsPlugin
import io.flutter.plugins.firebase.core.*
import io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi.WebViewClientImpl
import io.sentry.*
import io.sentry.android.core.*
import org.junit.*
import org.junit.Assert.*
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicMarkableReference

/** An interface instance whose calls are added to [calls]. */
inline fun <reified T> recorder(calls: MutableList<Any?> = ArrayList()): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args -> calls.add(listOf(m.name) + args.orEmpty()); null } as T

@RunWith(RobolectricTestRunner::class)
class PluginJobsTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun errorReporterLogsTheError() {
        // The second argument becomes the log tag, and the extra is appended after a colon.
        DispatchRunnable(ErrorReporter(), "Upload", "failed", "timeout", 6).run()
        val log = ShadowLog.getLogsForTag("Upload").single()
        assertEquals(Log.ERROR to "failed: timeout", log.type to log.msg)
    }

    @Test
    fun analyticsSetsTheUserProperty() {
        val plugin = FlutterFirebaseAnalyticsPlugin()
        val source = TaskCompletionSource<Any>()
        // Tag 7 stores the property on the plugin and completes the source successfully.
        DispatchRunnable(plugin, "plan", "pro", source, 7).run()
        assertEquals(mapOf("plan" to "pro"), plugin.userProperties)
        assertTrue(source.task.isSuccessful)
    }

    @Test
    fun coreInitialisesTheApp() {
        val plugin = FlutterFirebaseCorePlugin()
        val source = TaskCompletionSource<Any>()
        val options = GeneratedAndroidFirebaseCore.CoreFirebaseOptions("key", "app", "project")
        // The third argument becomes the app's name, and the response is kept in plugin.apps under
        // that name.
        DispatchRunnable(plugin, options, "second", source, 8).run()
        val app = source.task.result as GeneratedAndroidFirebaseCore.CoreInitializeResponse
        assertEquals("second" to options, app.name to app.options)
        assertSame(app, plugin.apps["second"])
    }

    @Test
    fun crashlyticsRecordsOnTheHandler() {
        val plugin = FlutterFirebaseCrashlyticsPlugin()
        val sources = List(2) { TaskCompletionSource<Any?>() }
        for ((i, arguments) in listOf(mapOf("exception" to "E"), mapOf("reason" to "none")).withIndex()) {
            // Arguments that have an exception key are recorded and succeed; without that key the
            // source fails and nothing is recorded.
            DispatchRunnable(plugin, arguments, Handler(Looper.getMainLooper()), sources[i], 9).run()
        }
        // The sources are settled through the main-looper Handler, so the test waits for both of
        // them.
        waitFor { sources.all { it.task.isComplete } }
        assertEquals(listOf(mapOf("exception" to "E")), plugin.recorded)
        assertEquals(listOf(true, false), sources.map { it.task.isSuccessful })
    }

    @Test
    fun webViewCallbacksAreForwarded() {
        val client = WebViewClientImpl()
        val view = WebView(app)
        val request = recorder<WebResourceRequest>()
        val args = listOf(Message.obtain(), Message.obtain(), SslErrorHandler(), SslError(SslError.SSL_UNTRUSTED, SslCertificate("a", "b", "c", "d"), "https://x"),
            request, object : WebResourceError() {
                override fun getErrorCode() = 0
                override fun getDescription() = ""
            }, request, WebResourceResponse("text/plain", "utf-8", null))
        // Tags 12 to 15 each take a consecutive pair of arguments; for example, i = 1 runs tag 13
        // with the SslErrorHandler and the SslError.
        for (i in 0..3) DispatchRunnable(client, view, args[2 * i], args[2 * i + 1], 12 + i).run()
        // Each callback is forwarded as the view followed by its two arguments.
        assertEquals(args.chunked(2).map { listOf(view) + it }, client.forwarded)
    }

    @Test
    fun outboxObserverStartsForThePath() {
        val integration = EnvelopeFileObserverIntegration()
        val options = SentryOptions()
        // Tag 16 here starts an outbox observer for the folder path with the given scopes and
        // options.
        DispatchRunnable(integration, NoOpScopes.getInstance(), options, folder.root.path, 16).run()
        val observer = integration.observer!!
        // Stops the file observer so that it no longer watches the folder after the test.
        observer.stopWatching()
        assertEquals(listOf(folder.root.path, NoOpScopes.getInstance(), options), listOf(observer.path, observer.scopes, observer.options))
    }

    @Test
    fun firstDrawRunsTheRunnable() {
        val window = Robolectric.buildActivity(Activity::class.java).setup().get().window
        val callback = window.callback
        // The callback is cleared first, so the assertion shows that the job puts the callback it
        // was given back on the window.
        window.callback = null
        var ran = 0
        DispatchRunnable(window, callback, Runnable { ran++ }, BuildInfoProvider(), 17).run()
        assertSame(callback, window.callback)
        // The runnable waits for the first draw and runs once when it happens.
        assertEquals(0, ran)
        window.decorView.viewTreeObserver.dispatchOnDraw()
        assertEquals(1, ran)
    }

    @Test
    fun viewIsDrawnIntoTheCanvasAndFailuresAreLogged() {
        val canvas = Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        val drawn = ArrayList<Canvas>()
        val logged = ArrayList<Any?>()
        // Runs once with a view that draws and once with a view whose draw throws.
        for (fails in listOf(false, true)) {
            val view = object : View(app) {
                override fun onDraw(c: Canvas) = if (fails) throw IllegalStateException("gone") else drawn.add(c).let {}
            }
            val latch = CountDownLatch(1)
            DispatchRunnable(view, canvas, recorder<ILogger>(logged), latch, 18).run()
            // The latch is counted down in both cases, so whoever waits on it is released even
            // when drawing fails.
            assertEquals(0L, latch.count)
        }
        assertEquals(listOf(canvas), drawn)
        // Only the failing draw logs; element 2 of the recorded call is the logger's second
        // argument, the message.
        assertEquals("Taking screenshot failed.", (logged.single() as List<*>)[2])
    }

    @Test
    fun userMetadataIsWrittenUnlessEmpty() {
        val bridge = DataBridge(folder.root)
        DispatchRunnable(UserMetadata(AtomicMarkableReference("user-1", false), bridge), "s1", mapOf("k" to "v"), listOf("r1"), 20).run()
        // The second run has no user, keys or rollouts; the files still hold the first run's
        // content, so empty data writes nothing.
        DispatchRunnable(UserMetadata(AtomicMarkableReference(null, false), bridge), "s1", emptyMap<String, String>(), emptyList<String>(), 20).run()
        val files = File(folder.root, "s1").listFiles()!!.associate { it.name to it.readText() }
        // The file is keys.json, not internal-keys.json, which shows the keys are written as
        // non-internal.
        assertEquals(mapOf("user.json" to "{\"userId\":\"user-1\"}", "keys.json" to "{\"k\":\"v\"}", "rollouts.json" to "[\"r1\"]"), files)
    }

    @Test
    fun captureEventsReachTheWrappedCallback() {
        val events = ArrayList<Any>()
        val holder = CameraCallbackHolder(object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureCompleted(s: CameraCaptureSession, r: CaptureRequest, result: TotalCaptureResult) { events.addAll(listOf(s, r, result)) }
            override fun onCaptureProgressed(s: CameraCaptureSession, r: CaptureRequest, result: CaptureResult) { events.addAll(listOf(s, r, result)) }
            override fun onCaptureFailed(s: CameraCaptureSession, r: CaptureRequest, failure: CaptureFailure) { events.addAll(listOf(s, r, failure)) }
        })
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        val session = unsafe.allocateInstance(CameraCaptureSessionImpl::class.java)
        val request = ReflectionHelpers.callConstructor(CaptureRequest::class.java)
        val extras = listOf(ShadowTotalCaptureResult.newTotalCaptureResult(), ShadowCaptureResult.newCaptureResult(),
            CaptureFailure(request, CaptureFailure.REASON_FLUSHED, false, 1, 1L, null))
        // Tags 21, 22 and 23 deliver the completed, progressed and failed events, each with the
        // session, the request and the extra.
        extras.forEachIndexed { i, extra -> DispatchRunnable(holder, session, request, extra, 21 + i).run() }
        assertEquals(extras.flatMap { listOf(session, request, it) }, events)
    }
}
