/*
 * Runs one of many unrelated deferred actions, each chosen by an integer tag fixed at
 * construction, so a single Runnable type can be posted to handlers and executors for audio
 * teardown, text prediction, Firestore aggregation, task queues, Firebase and WebView plugin
 * calls, Sentry helpers, transport scheduling, camera callbacks and reflective invocation. The
 * four slots target, first, second and extra carry that action's inputs, and run() casts each slot
 * to the type its branch expects. The caller must pair each tag with arguments of the right types,
 * or run() fails with a ClassCastException. Apart from a few shared registries, no state is kept
 * between runs.
 */
package app.dispatch

import android.graphics.Canvas
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.AudioTrack
import android.net.http.SslError
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.Window
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import app.action.DeferredAction
import app.aggregate.AggregateSpec
import app.aggregate.AggregateSpecs
import app.aggregate.AvgSpec
import app.aggregate.CountSpec
import app.aggregate.FirestoreErrorCode
import app.aggregate.SumSpec
import app.audio.AudioCallback
import app.audio.AudioSessionRegistry
import app.backend.BackendAdapter
import app.callback.ContinuationCallback
import app.camera.CameraCallbackHolder
import app.core.AppContext
import app.crash.CrashGuard
import app.events.EventScheduler
import app.grpc.FirestoreStubs
import app.metadata.UserMetadata
import app.model.Predictor
import app.proto.ProtoMarshaller
import app.proxy.ProxyHandler
import app.query.FirestoreRunner
import app.query.QueryCache
import app.query.TaskResultListener
import app.queue.TaskQueue
import app.reflect.ArgsHolder
import app.reflect.CompletionInvoker
import app.reflect.ReflectionInvoker
import app.reflect.ReflectionUtils
import app.remote.Pipeline
import app.report.ErrorReporter
import app.result.ResultCallback
import app.scheduled.ScheduledTaskQueue
import app.sync.SynchronizedExecutor
import app.text.TextClassifier
import app.text.TextFeatures
import app.text.TextResults
import app.transport.EventPayload
import app.util.Locales

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Query
import com.google.firestore.v1.RunAggregationQueryRequest
import com.google.firestore.v1.RunAggregationQueryResponse
import com.google.firestore.v1.StructuredAggregationQuery
import com.google.firestore.v1.StructuredQuery

import io.flutter.plugins.firebase.analytics.FlutterFirebaseAnalyticsPlugin
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore
import io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin
import io.flutter.plugins.firebase.firestore.FlutterFirebaseFirestorePlugin
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi
import io.sentry.ILogger
import io.sentry.IScopes
import io.sentry.SentryOptions
import io.sentry.android.core.BuildInfoProvider
import io.sentry.android.core.EnvelopeFileObserverIntegration
import io.sentry.android.core.internal.util.FirstDrawDoneListener
import io.sentry.android.core.internal.util.ScreenshotUtils

import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService

import org.json.JSONObject

/**
 * Runnable that carries up to four values and runs the action selected by [tag].
 */
class DispatchRunnable(val target: Any?, val first: Any?, val second: Any?, val extra: Any?, val tag: Int) : Runnable {

    /**
     * Each branch reads only the slots its tag needs. The else branch catches every tag not
     * listed, including negative ones, and treats target as a CompletionInvoker.
     */
    override fun run() {
        when (this.tag) {
            0 -> {
                (this.target as Dispatcher).dispatch((this.first as SessionRequest), (this.second as ExecutorService), (this.extra as Session))
            }

            // Releases an AudioTrack, then optionally notifies a callback on the handler's thread
            // and decrements the registry's count of pending releases.
            1 -> {
                val audioTrack = this.target as AudioTrack
                val handler = this.second as Handler
                val callback = this.extra as AudioCallback

                // The try/finally makes sure the notification and the counter decrement still
                // happen when flush or release throws, so the pending count cannot stay above zero
                // because of one failed release.
                try {
                    audioTrack.flush()
                    audioTrack.release()
                } finally {
                    // The callback is posted only when first is non-null and the handler's looper
                    // thread is still alive. This avoids posting to a looper whose thread has
                    // already ended.
                    if (this.first != null) {
                        val thread = (handler.getLooper().getThread())
                        if (thread.isAlive()) {
                            handler.post(PostAction(6, this.first, callback))
                        }
                    }
                    // The decrement and the shutdown happen under one lock. Whichever release
                    // brings the count from 1 to 0 shuts the shared executor down and clears the
                    // field, so no other release can see a half-cleared state.
                    synchronized(AudioSessionRegistry.releaseLock) {
                        if (--AudioSessionRegistry.pendingReleases == 0) {
                            AudioSessionRegistry.releaseExecutor!!.shutdown()
                            AudioSessionRegistry.releaseExecutor = null
                        }
                    }
                }
            }

            // Builds features from the JSON payload and the text in first, runs the predictor, and
            // records the resulting label under the key in extra.
            2 -> {
                val payload = this.target as JSONObject
                val textClassifier = this.second as TextClassifier
                // The whole prediction is skipped while CrashGuard has TextClassifier disabled.
                if (!CrashGuard.isDisabled(TextClassifier::class.java)) {
                    try {
                        // The locale name is lowercased with the default locale before it is used
                        // as the language key for both feature builders.
                        val lang = Locales.localeName(AppContext.get()).lowercase(Locale.getDefault())
                        val feats = TextFeatures.denseFeatures(lang, payload)
                        val f = TextFeatures.textFeatures(this.first as String, textClassifier.settings, lang)
                        // When the dense features are null, nothing is predicted or recorded. When
                        // the predictor returns null, nothing is recorded either.
                        if (feats != null) {
                            val res = Predictor.predict(2, arrayOf(feats), arrayOf(f))
                            if (res != null) {
                                val label = res[0]
                                TextResults.record(this.extra as String, label)
                                // Every label is recorded, but a label equal to "other" is not
                                // passed on to handlePrediction.
                                if (label != "other") {
                                    TextFeatures.handlePrediction(label, (this.first as String), feats)
                                }
                            }
                        }
                    } catch (exception: Exception) {
                        // prediction failures are ignored
                    } catch (throwable: Throwable) {
                        // Exceptions are dropped silently. Other throwables, such as Errors, are
                        // reported to CrashGuard under the TextClassifier class.
                        CrashGuard.handleError(throwable, TextClassifier::class.java)
                    }
                }
            }

            // Runs a Firestore aggregation query through the pipeline when it is active and
            // completes the caller's TaskCompletionSource in extra with the outcome.
            3 -> {
                val firestoreRunner = this.target as FirestoreRunner
                val queryCache = this.first as QueryCache
                val aggregateSpecs = this.second as AggregateSpecs
                val taskCompletionSource = this.extra as TaskCompletionSource<Any>
                val pipelinedResults = firestoreRunner.pipelineHolder.state
                var task: Task<Any?>
                // When the pipeline state is not active, the branch skips all request building and
                // fails at once with UNAVAILABLE.
                if (pipelinedResults.active) {
                    val pipeline = pipelinedResults.pipeline as Pipeline
                    val queryMapper = pipeline.mapper
                    // The client is built lazily under the cache's own lock, so concurrent runs
                    // build it at most once and all use the same instance.
                    val firestore = synchronized(queryCache) {
                        if (queryCache.client == null) {
                            queryCache.client = queryCache.buildClient(queryCache.settings)
                        }
                        queryCache.client
                    }

                    val target = queryMapper.toTarget(firestore)
                    val hashMap = HashMap<String, String>()
                    val queryBuilder = StructuredAggregationQuery.newBuilder()
                    queryBuilder.setStructuredQuery(target.getStructuredQuery())
                    val aggregations = ArrayList<StructuredAggregationQuery.Aggregation>()
                    val hashSet = HashSet<String>()
                    // The counter starts at 1 and advances only for aliases that are kept, so the
                    // generated keys stay consecutive.
                    var i = 1

                    // Turns each spec into an aggregation with a generated alias and records in
                    // hashMap which user alias each generated key stands for. For example, aliases
                    // a, b, a give aggregate_1 mapped to a and aggregate_2 mapped to b, and the
                    // second a is skipped.
                    for (aggregateSpec in (aggregateSpecs as ArrayList<AggregateSpec>)) {
                        // A duplicate alias skips the whole spec, so the first spec with a given
                        // alias wins even if a later one has a different kind or field.
                        if (hashSet.contains(aggregateSpec.alias)) {
                            continue
                        }
                        val alias = aggregateSpec.alias
                        hashSet.add(alias)
                        val unique = i + 1
                        val key = "aggregate_$i"
                        hashMap[key] = alias
                        val aggregationBuilder = StructuredAggregationQuery.Aggregation.newBuilder()
                        val fieldReferenceBuilder = StructuredQuery.FieldReference.newBuilder()
                        fieldReferenceBuilder.setFieldPath(aggregateSpec.fieldPath())
                        val fieldReference = fieldReferenceBuilder.build()
                        // A count needs no field, so the field reference built above is unused
                        // here. Sum and average attach it.
                        if (aggregateSpec is CountSpec) {
                            aggregationBuilder.setCount(StructuredAggregationQuery.Aggregation.Count.getDefaultInstance())
                        } else if (aggregateSpec is SumSpec) {
                            val sumBuilder = StructuredAggregationQuery.Aggregation.Sum.newBuilder()
                            sumBuilder.setField(fieldReference)
                            aggregationBuilder.setSum(sumBuilder.build())
                        } else {
                            // Any spec other than count, sum or average throws. That throw is not
                            // caught in this branch, so it ends run() before the caller's source
                            // is completed.
                            if (aggregateSpec !is AvgSpec) {
                                throw RuntimeException("Unsupported aggregation")
                            }
                            val avgBuilder = StructuredAggregationQuery.Aggregation.Avg.newBuilder()
                            avgBuilder.setField(fieldReference)
                            aggregationBuilder.setAvg(avgBuilder.build())
                        }
                        // The server sees only the generated key, never the user alias. hashMap is
                        // the only link back from each key to its user alias.
                        aggregationBuilder.setAlias(key)
                        aggregations.add(aggregationBuilder.build())
                        i = unique
                    }
                    queryBuilder.addAllAggregations(aggregations)
                    val structuredAggregationQuery = queryBuilder.build()
                    val requestBuilder = RunAggregationQueryRequest.newBuilder()
                    requestBuilder.setParent(target.getParent())
                    requestBuilder.setStructuredAggregationQuery(structuredAggregationQuery)
                    val grpc = pipeline.runner

                    // The RunAggregationQuery method descriptor is created once and cached (double-checked).
                    var methodDescriptor = FirestoreStubs.descriptor
                    if (methodDescriptor == null) {
                        synchronized(FirestoreStubs::class.java) {
                            methodDescriptor = FirestoreStubs.descriptor
                            if (methodDescriptor == null) {
                                val builder = io.grpc.MethodDescriptor.newBuilder<RunAggregationQueryRequest, RunAggregationQueryResponse>()
                                builder.setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
                                builder.setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName("google.firestore.v1.Firestore", "RunAggregationQuery"))
                                builder.setSampledToLocalTracing(true)
                                val reqDefaultInstance = RunAggregationQueryRequest.getDefaultInstance()
                                builder.setRequestMarshaller(ProtoMarshaller(reqDefaultInstance))

                                val respDefaultInstance = RunAggregationQueryResponse.getDefaultInstance()
                                builder.setResponseMarshaller(ProtoMarshaller(respDefaultInstance))

                                // The descriptor is stored in the shared field before the local
                                // copy is set, so later runs reuse it without building it again.
                                val descriptor = builder.build()
                                FirestoreStubs.descriptor = descriptor
                                methodDescriptor = descriptor
                            }
                        }
                    }

                    val aggRequest = requestBuilder.build()
                    val newTaskCompletionSource = TaskCompletionSource<Any>()
                    val channelPair = grpc.pair
                    val channelTask = channelPair.channelTask as Task<Any>
                    val channelExecutor = channelPair.executors.executor
                    // The continuation with tag 21 receives the channel pair and the method
                    // descriptor, and it runs on the pair's executor once the channel task
                    // finishes.
                    val newCall = ContinuationCallback<Task<Any>>(21, channelPair, methodDescriptor!!)

                    // When that continuation completes, the DeferredAction with tag 10 receives
                    // the gRPC runner, the new completion source and the built request. It is the
                    // only shown code that can complete newTaskCompletionSource.
                    channelTask.continueWithTask(channelExecutor, newCall)
                        .addOnCompleteListener(grpc.callbacks.executor, DeferredAction(grpc, newTaskCompletionSource, aggRequest, 10))

                    // The continuation with tag 20 receives the pipeline and the key-to-alias map
                    // once the new source's task finishes, and it runs on the pipeline's executor.
                    task = newTaskCompletionSource.getTask().continueWith(pipeline.executors.executor, ContinuationCallback(20, pipeline, (hashMap)))

                } else {
                    task = Tasks.forException(FirebaseFirestoreException("Failed to get result from server.", FirestoreErrorCode.UNAVAILABLE))
                }


                // Both the active and inactive paths end here, so success and failure both reach
                // the caller's source through TaskResultListener.
                task.addOnSuccessListener(TaskResultListener(taskCompletionSource))
                    .addOnFailureListener(TaskResultListener(taskCompletionSource))
            }

            // Submits the job to the scheduled queue's tasks. The completer resolves with null
            // once the job is accepted, not once the job has run.
            4 -> {
                val job = this.first as Job
                val completer = this.extra as androidx.concurrent.futures.CallbackToFutureAdapter.Completer<Any?>
                val scheduledTask = this.target as ScheduledTaskQueue
                try {
                    scheduledTask.tasks.submit(job)
                    completer.set(null)
                } catch (runtimeException: RuntimeException) {
                    completer.setException(runtimeException)
                }

            }

            // Same flow as tag 4, but for a TaskQueue.
            5 -> {
                val job = this.first as Job
                val completer = this.extra as androidx.concurrent.futures.CallbackToFutureAdapter.Completer<Any?>
                val eventTask = this.target as TaskQueue
                try {
                    eventTask.tasks.submit(job)
                    completer.set(null)
                } catch (runtimeException: RuntimeException) {
                    completer.setException(runtimeException)
                }
            }

            // Forwards the two strings and the extra value to the reporter's logger. extra may be
            // null.
            6 -> {
                (this.target as ErrorReporter).logger.error(this.first as String, this.second as String, this.extra)
            }

            // Tags 7 to 11 each forward the four slots unchanged to one Firebase Flutter plugin
            // entry point.
            7 -> {
                val taskCompletionSource = this.extra as TaskCompletionSource<Any>
                FlutterFirebaseAnalyticsPlugin.setUserProperty(this.target as FlutterFirebaseAnalyticsPlugin, (this.first as String), (this.second as String), taskCompletionSource)
            }

            8 -> {
                val taskCompletionSource = this.extra as TaskCompletionSource<Any>
                FlutterFirebaseCorePlugin.initializeApp(this.target as FlutterFirebaseCorePlugin, this.first as GeneratedAndroidFirebaseCore.CoreFirebaseOptions, this.second as String, taskCompletionSource)
            }

            9 -> {
                val taskCompletionSource = this.extra as TaskCompletionSource<Any?>
                FlutterFirebaseCrashlyticsPlugin.recordError(this.target as FlutterFirebaseCrashlyticsPlugin, this.first as Map<*, *>, this.second as Handler, taskCompletionSource)
            }

            10 -> {
                FlutterFirebaseFirestorePlugin.getDocument(this.target as GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp, (this.first as String), this.second as GeneratedAndroidFirebaseFirestore.Result<*>, this.extra as GeneratedAndroidFirebaseFirestore.PigeonGetOptions)
            }

            11 -> {
                FlutterFirebaseFirestorePlugin.aggregateQuery(this.target as Query, this.first as GeneratedAndroidFirebaseFirestore.AggregateSource, (this.second as List<*>), this.extra as GeneratedAndroidFirebaseFirestore.Result<*>)
            }

            // Tags 12 to 15 each forward a WebView client event to the matching handler on the
            // proxy client implementation in target.
            12 -> {
                WebViewClientProxyApi.WebViewClientImpl.onFormResubmission((this.target as WebViewClientProxyApi.WebViewClientImpl), (this.first as WebView), (this.second as Message), (this.extra as Message))
            }

            13 -> {
                WebViewClientProxyApi.WebViewClientImpl.onReceivedSslError((this.target as WebViewClientProxyApi.WebViewClientImpl), (this.first as WebView), (this.second as SslErrorHandler), (this.extra as SslError))
            }

            14 -> {
                WebViewClientProxyApi.WebViewClientImpl.onReceivedError((this.target as WebViewClientProxyApi.WebViewClientImpl), (this.first as WebView), (this.second as WebResourceRequest), (this.extra as WebResourceError))
            }

            15 -> {
                WebViewClientProxyApi.WebViewClientImpl.onReceivedHttpError((this.target as WebViewClientProxyApi.WebViewClientImpl), (this.first as WebView), (this.second as WebResourceRequest), (this.extra as WebResourceResponse))
            }

            // Tags 16 to 18 each call one Sentry Android helper with the slots unchanged.
            16 -> {
                EnvelopeFileObserverIntegration.startOutboxObserver(this.target as EnvelopeFileObserverIntegration, this.first as IScopes, this.second as SentryOptions, this.extra as String)
            }

            17 -> {
                FirstDrawDoneListener.registerForNextDraw(this.target as Window, (this.first as Window.Callback), (this.second as Runnable), (this.extra as BuildInfoProvider))
            }

            18 -> {
                // The latch is handed to drawScreenshot together with the view and canvas.
                val countDownLatch = this.extra as CountDownLatch
                ScreenshotUtils.drawScreenshot(this.target as View, (this.first as Canvas), (this.second as ILogger), countDownLatch)
            }

            // Schedules a transport event on the backend named by the transport context. The
            // outcome goes to the result callback: null on success, otherwise the exception.
            19 -> {
                val transportContext = this.first as com.google.android.datatransport.runtime.TransportContext
                val backendName = transportContext.backendName
                val resultCallback = this.second as ResultCallback
                val eventPayload = this.extra as EventPayload
                val eventScheduler = this.target as EventScheduler
                val logger = EventScheduler.logger
                try {
                    val backend = eventScheduler.backends.get(backendName)
                    // An unregistered backend name is logged and reported as an
                    // IllegalArgumentException. No work is queued in that case.
                    if (backend == null) {
                        val message = "Transport backend '" + backendName + "' is not registered"
                        logger.warning(message)
                        resultCallback.onResult(IllegalArgumentException(message))
                    } else {
                        // The payload is prepared by the backend before it is queued, so an
                        // exception thrown while preparing is caught below and reported to the
                        // callback.
                        val preparedPayload = (backend as BackendAdapter).prepare(eventPayload)
                        val executor = eventScheduler.workerQueue
                        val runnable = DeferredAction(eventScheduler, transportContext, preparedPayload, 16)
                        (executor as SynchronizedExecutor).execute(runnable)
                        // Success is reported once the DeferredAction with tag 16 has been queued
                        // on the worker queue, before it has run.
                        resultCallback.onResult(null)
                    }
                } catch (exception: Exception) {
                    // Any Exception thrown during lookup, preparation or execute is logged with
                    // its message and passed to the callback.
                    logger.warning("Error scheduling event " + exception.message)
                    resultCallback.onResult(exception)
                }

            }

            // Writes user metadata for the key in first through the data bridge. Each part is
            // written only when it is present.
            20 -> {
                val metadata = this.target as UserMetadata
                val atomicMarkableReference = metadata.userId
                val reference = atomicMarkableReference.getReference()
                val dataBridge = metadata.dataBridge
                // The user id is written only when its reference is non-null.
                if (reference != null) {
                    val currentReference = metadata.userId.getReference()
                    dataBridge.writeReference((this.first as String), currentReference)
                }
                val map = this.second as Map<*, *>
                // An empty map or list is not written. Otherwise the map is written with false as
                // its flag.
                if (!map.isEmpty()) {
                    dataBridge.writeMap((this.first as String), this.second as Map<*, *>, false)
                }
                val list = this.extra as List<*>
                if (!list.isEmpty()) {
                    dataBridge.writeList((this.first as String), this.extra as List<*>)
                }
            }

            // Tags 21 to 23 each forward one capture event from the camera session to the capture
            // callback held by the holder in target.
            21 -> {
                ((this.target as CameraCallbackHolder).callback as CameraCaptureSession.CaptureCallback).onCaptureCompleted((this.first as CameraCaptureSession), (this.second as CaptureRequest), (this.extra as TotalCaptureResult))
            }

            22 -> {
                ((this.target as CameraCallbackHolder).callback as CameraCaptureSession.CaptureCallback).onCaptureProgressed((this.first as CameraCaptureSession), (this.second as CaptureRequest), (this.extra as CaptureResult))
            }

            23 -> {
                ((this.target as CameraCallbackHolder).callback as CameraCaptureSession.CaptureCallback).onCaptureFailed((this.first as CameraCaptureSession), (this.second as CaptureRequest), (this.extra as CaptureFailure))
            }

            // Calls a method reflectively and passes a dynamic proxy that implements the invoker's
            // interface. ProxyHandler gets the runnable in first and mode 1.
            24 -> {
                val reflectionInvoker = this.target as ReflectionInvoker
                val runnable = this.first as Runnable
                val argsHolder = this.second as ArgsHolder
                val items = this.extra as ArrayList<*>
                // Nothing runs while CrashGuard has the ReflectionInvoker class disabled.
                if (!CrashGuard.isDisabled(ReflectionInvoker::class.java)) {
                    val proxyInterface = reflectionInvoker.proxyInterface
                    try {
                        val proxyInstance = Proxy.newProxyInstance((proxyInterface.classLoader), arrayOf<Class<*>>(proxyInterface), ProxyHandler(reflectionInvoker, runnable, 1))
                        val resolvedArgs = reflectionInvoker.argsResolver.resolve(argsHolder, items)
                        val targetType = reflectionInvoker.targetType
                        val method: Method = reflectionInvoker.method
                        var instance: Any? = null
                        // The receiver instance is fetched only when this particular invoker is
                        // not disabled. If fetching it throws, the error is reported and the call
                        // still goes ahead with a null instance.
                        if (!CrashGuard.isDisabled(reflectionInvoker)) {
                            try {
                                instance = reflectionInvoker.instance
                            } catch (throwable: Throwable) {
                                CrashGuard.handleError(throwable, reflectionInvoker)
                            }
                        }

                        // Any throwable from building the proxy, resolving the arguments or the
                        // invocation itself is reported to CrashGuard under the ReflectionInvoker
                        // class.
                        ReflectionUtils.invoke(targetType, method, instance, resolvedArgs, proxyInstance)
                    } catch (throwable: Throwable) {
                        CrashGuard.handleError(throwable, ReflectionInvoker::class.java)
                    }
                }
            }

            else -> {
                // Handles every tag not matched above. It works like tag 24, except that
                // ProxyHandler gets the completion handler wrapped in a one-element array and mode
                // 2.
                val completionInvoker = this.target as CompletionInvoker
                val completionHandler = this.first as Runnable
                val argsHolder = this.second as ArgsHolder
                val items = this.extra as ArrayList<*>
                if (!CrashGuard.isDisabled(CompletionInvoker::class.java)) {
                    val proxyInterface = completionInvoker.proxyInterface
                    try {
                        val proxyInstance = Proxy.newProxyInstance((proxyInterface.classLoader), arrayOf<Class<*>>(proxyInterface), ProxyHandler(completionInvoker, arrayOf<Any>(completionHandler), 2))
                        val resolvedArgs = completionInvoker.resolveArgs(argsHolder, items)
                        // A null result from resolveArgs skips the invocation entirely. No error
                        // is reported in that case.
                        if (resolvedArgs != null) {
                            val targetType = completionInvoker.targetType
                            val method: Method = completionInvoker.method
                            var instance: Any? = null
                            if (!CrashGuard.isDisabled(completionInvoker)) {
                                try {
                                    instance = completionInvoker.instance
                                } catch (throwable: Throwable) {
                                    CrashGuard.handleError(throwable, completionInvoker)
                                }
                            }

                            ReflectionUtils.invoke(targetType, method, instance, resolvedArgs, proxyInstance)
                        }
                    } catch (throwable: Throwable) {
                        // Failures from the proxy, argument resolution or invocation are reported
                        // under the CompletionInvoker class, and run() returns normally.
                        CrashGuard.handleError(throwable, CompletionInvoker::class.java)
                    }
                }
            }
        }
    }

    /**
     * Builds a tag-5 runnable for a TaskQueue. The empty map fills the unused second slot.
     */
    constructor(queue: TaskQueue, job: Job, completer: androidx.concurrent.futures.CallbackToFutureAdapter.Completer<Any?>) : this(
        queue,
        job,
        Collections.EMPTY_MAP,
        completer,
        5,
    )
    /**
     * Builds a tag-4 runnable for a ScheduledTaskQueue. The empty map fills the unused second
     * slot.
     */
    constructor(queue: ScheduledTaskQueue, job: Job, completer: androidx.concurrent.futures.CallbackToFutureAdapter.Completer<Any?>) : this(
        queue,
        job,
        Collections.EMPTY_MAP,
        completer,
        4,
    )
}
