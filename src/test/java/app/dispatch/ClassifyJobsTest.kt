/*
 * Runs DispatchRunnable with tag 2 to classify clicked text, and with tags 24 and 99 to make
 * reflective calls. Each test then checks TextResults, the TextFeatures log, invoker.received and
 * CrashGuard. The shared singletons (the app context, the model for task 2, the disabled set and
 * the labels) are reset before every test.
 */
package app.dispatch

import app.core.AppContext
import app.crash.CrashGuard
import app.model.Predictor
import app.reflect.*
import app.text.*
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLog

interface Listener { fun done(value: String) }

object Loader {
    @JvmStatic fun load(name: String, listener: Listener) = listener.done(name + "!")
}

@RunWith(RobolectricTestRunner::class)
class ClassifyJobsTest {

    @Before
    fun reset() {
        AppContext.set(RuntimeEnvironment.getApplication())
        Predictor.models[2] = mapOf("buy" to "purchase")
        CrashGuard.disabled.clear()
        TextResults.labels.clear()
    }

    /**
     * Max length is 20, and the path defaults to the text, so labels are keyed by the text.
     */
    private fun classify(text: String, payload: String = "{width: 120, height: 40}", path: String = text) {
        DispatchRunnable(JSONObject(payload), text, TextClassifier(20), path, 2).run()
    }

    @Test
    fun clickedTextIsClassifiedRecordedAndHandled() {
        // "Buy now" in lower case contains buy, so purchase is both recorded and logged.
        classify("Buy now")
        assertEquals("purchase", TextResults.labels["Buy now"])
        assertTrue(ShadowLog.getLogsForTag("TextFeatures").single().msg.startsWith("predicted purchase"))
    }

    @Test
    fun otherLabelsAndMissingInputsAreNotHandled() {
        classify("Cancel")
        classify("Buy", payload = "{width: 1}")
        Predictor.models.remove(2)
        classify("Buy later")
        // Cancel matches no key, so it is recorded as other and nothing is logged; a payload
        // without height and a missing model record nothing at all.
        assertEquals(mapOf("Cancel" to "other"), TextResults.labels)
        assertTrue(ShadowLog.getLogsForTag("TextFeatures").isEmpty())
    }

    @Test
    fun anErrorDisablesTheClassifier() {
        // Reading the entries throws, so the prediction itself fails.
        Predictor.models[2] = object : AbstractMap<String, String>() {
            override val entries: Set<Map.Entry<String, String>> get() = throw OutOfMemoryError("model")
        }
        classify("Buy", path = "a")
        // The class is disabled, so the later classify with a working model records nothing
        // either.
        assertTrue(CrashGuard.isDisabled(TextClassifier::class.java))
        Predictor.models[2] = mapOf("buy" to "purchase")
        classify("Buy", path = "b")
        assertTrue(TextResults.labels.isEmpty())
    }

    private val method = Loader::class.java.getMethod("load", String::class.java, Listener::class.java)

    /**
     * Returns how many times the listener proxy ran the runnable; name is the only argument asked
     * for.
     */
    private fun call(invoker: ReflectionInvoker, args: Map<String, Any?>, tag: Int = 24): Int {
        var ran = 0
        DispatchRunnable(invoker, Runnable { ran++ }, ArgsHolder(args), arrayListOf("name"), tag).run()
        return ran
    }

    @Test
    fun methodIsInvokedWithAListenerProxy() {
        val invoker = ReflectionInvoker(Listener::class.java, Loader::class.java, method) { Loader }
        // Loader.load calls done with x! on the proxy, which records that argument and runs the
        // runnable.
        assertEquals(1, call(invoker, mapOf("name" to "x")))
        assertEquals(listOf(listOf("x!")), invoker.received)
    }

    @Test
    fun failingInstanceOrCallGoesToCrashGuard() {
        val noInstance = ReflectionInvoker(Listener::class.java, Loader::class.java, method) { throw IllegalStateException() }
        // The getter fails, yet the runnable still ran once, and this invoker is disabled but its
        // class is not.
        assertEquals(1, call(noInstance, mapOf("name" to "x")))
        assertTrue(CrashGuard.isDisabled(noInstance))
        assertFalse(CrashGuard.isDisabled(ReflectionInvoker::class.java))
        // A null name fails inside the call.
        assertEquals(0, call(ReflectionInvoker(Listener::class.java, Loader::class.java, method) { null }, emptyMap()))
        // This time the class ReflectionInvoker itself is disabled.
        assertTrue(CrashGuard.isDisabled(ReflectionInvoker::class.java))
    }

    @Test
    fun completionHandlerIsInvokedUnlessArgsAreMissing() {
        val invoker = CompletionInvoker(Listener::class.java, Loader::class.java, method) { Loader }
        // Without name the call is skipped; with it, the handler records y!.
        assertEquals(0, call(invoker, emptyMap(), 99))
        assertEquals(1, call(invoker, mapOf("name" to "y"), 99))
        assertEquals(listOf(listOf("y!")), invoker.received)
    }
}
