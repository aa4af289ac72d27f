/*
 * Acts as a multipurpose adapter: an integer tag fixed at construction selects the role of each
 * instance, and the two untyped slots first and second hold whatever that role needs. The roles
 * include answering share method calls, forwarding key events over a channel, holding an event
 * sink, reacting to surface futures, checking emoji glyphs, reading contacts, opening cameras,
 * fanning out capture-session callbacks and acting as several flow operators. Only onSuccess,
 * onFailure and collect branch on the tag. The other methods cast the slots directly, so calling
 * one on an instance built by a different constructor fails with a ClassCastException. Each
 * constructor fixes both the tag and the slot layout that later calls expect.
 */
package plugins

import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Trace
import android.provider.ContactsContract
import android.text.Editable
import android.text.Selection
import android.util.LongSparseArray
import android.util.SparseIntArray
import android.view.KeyEvent
import androidx.camera.core.internal.compat.quirk.ImageCaptureFailedForSpecificCombinationQuirk
import androidx.camera.core.internal.compat.quirk.PreviewGreenTintQuirk
import androidx.lifecycle.Failures
import com.digibiofi.digibiofi_mobile.MainActivity
import com.google.android.gms.common.api.Status
import contacts.ContactEntry
import d4.ListUtils
import d4.Logger
import d4.TargetUtils
import dev.fluttercommunity.plus.share.SharePlusPendingIntent
import e4.Share
import g6.MethodCallHandler
import java.io.IOException
import java.util.Collections
import java.util.PriorityQueue
import java.util.WeakHashMap
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import n6.DropWhileCollector
import n6.NodeHolder
import app.MultiTypeCallbackAdapter
import app.plugins.ApiException
import s6.s_2
import s6.t_2
import t.DetachedCaptureSession
import t7.FlowErrors
import t7.ThrowingCollector
import v5.z_2
import w.TraceNames

class Buildable :
    r2.KeyResponder,
    j4.OnCompleteListener,
    MethodCallHandler,
    g6.StreamHandler,
    o0.FutureCallback,
    Flow<Any?>,
    z_2 {
    /**
     * Tag chosen by the constructor. onSuccess and onFailure treat 13 specially and send any other
     * value to their default branch. collect handles 14 to 18 and sends any other value to its
     * mapping branch.
     */
    @JvmField
    val type: Int

    /**
     * Primary slot, whose type depends on the tag. For example, it holds the upstream flow for 17,
     * the MainActivity for 27, and for 8 the event sink that onListen sets and onCancel clears.
     */
    @JvmField
    var first: Any? = null

    /**
     * Secondary slot. For 27, startPickActivity reads it as a pending MethodResult and sets it to
     * null before answering, so that result is answered at most once.
     */
    @JvmField
    var second: Any? = null

    /**
     * Fills both slots with default contents for the given tag. For example, 7 pairs an empty
     * SparseIntArray with o3.d_2.d, and 24 stores t_2 and s_2. Any tag not listed, such as 0 or 8,
     * gets two synchronized weak-key maps.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            6 -> {
                first = q0.Quirks.device.get(ImageCaptureFailedForSpecificCombinationQuirk::class.java)
                second = q0.Quirks.device.get(PreviewGreenTintQuirk::class.java)
            }
            7 -> {
                first = SparseIntArray()
                second = o3.d_2.d
            }
            11 -> {
                first = DetachedCaptureSession()
                second = ListUtils.unmodifiableCopy(emptyList<Any?>())
            }
            12 -> {
                val config = t.SessionConfig()
                config.outputs = ListUtils.unmodifiableCopy(emptyList<Any?>())
                first = config
                // A tag-12 instance nests a fresh tag-11 instance, so its session config and
                // detached session both start with empty lists.
                second = Buildable(11)
            }
            21 -> {
                first = HashMap<Any?, Any?>()
                second = HashMap<Any?, Any?>()
            }
            23 -> {
                first = LongSparseArray<Any?>()
                second = PriorityQueue<Any>()
            }
            24 -> {
                first = t_2
                second = s_2
            }
            else -> {
                // Weak keys let an entry disappear once its key is no longer strongly referenced.
                // The synchronized wrappers are why notifyListeners locks each map while copying
                // it.
                first = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
                second = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
            }
        }
    }

    /**
     * Stores the slots exactly as passed, in first-then-second order.
     */
    constructor(first: Any?, second: Any?, type: Int, overloadMarker: Boolean) {
        this.type = type
        this.first = first
        this.second = second
    }

    /**
     * Same as the previous constructor but takes the slots in second-then-first order. Swapping
     * the arguments makes the casts in later methods fail.
     */
    constructor(type: Int, second: Any?, first: Any?) {
        this.type = type
        this.second = second
        this.first = first
    }

    /**
     * Tag 0 keeps the handler in first and the name in second.
     */
    constructor(name: String, handler: h4.b_2, options: f6.a_2) {
        type = 0
        second = name
        first = handler
    }

    /**
     * Tag 5 is the layout onMethodCall casts: the Share in first and the ShareSuccessManager in
     * second.
     */
    constructor(share: Share, shareHandler: q5.ShareSuccessManager) {
        type = 5
        first = share
        second = shareHandler
    }

    constructor(messenger: g6.BinaryMessenger) {
        type = 8
        // Registers this as the stream handler: onListen stores the sink in first and onCancel clears it.
        val eventChannel = g6.EventChannel(messenger, "dev.steenbakker.mobile_scanner/scanner/event", 0)
        second = eventChannel
        eventChannel.setStreamHandler(this)
    }

    /**
     * Tag 22 is the layout handleEvent uses: the key event channel in first and a combiner for
     * dead-key characters in second.
     */
    constructor(channel: f6.KeyEventChannel) {
        type = 22
        second = a4.KeyCharacterCombiner()
        first = channel
    }

    constructor(responder: r2.b_2) {
        type = 1
        val codec = com.it_nomads.fluttersecurestorage.ciphers.MethodCall(29)
        first = responder
        second = codec
    }

    /**
     * Tag 27 is the layout startPickActivity, readContact and readContacts read first from as the
     * activity.
     */
    constructor(activity: MainActivity) {
        type = 27
        first = activity
    }

    /**
     * Copies both source maps into new HashMaps, so later puts or removes here leave the maps in
     * source unchanged.
     */
    constructor(source: u4.o_2) {
        type = 21
        first = HashMap(source.a)
        second = HashMap(source.b)
    }

    constructor(owner: w.j_2, listener: w.n_2) {
        type = 28
        first = owner
        second = listener
    }

    /**
     * Tag 17. collect wraps the upstream in a DropWhileCollector with a fresh BooleanRef on each
     * call, so every collection starts with its own flag.
     */
    constructor(upstream: Flow<Any?>, transform: suspend (Any?) -> Boolean) {
        type = 17
        first = upstream
        second = transform
    }

    /**
     * Tag 26 is the layout openCamera uses: the manager provider in first and the thread config in
     * second.
     */
    constructor(managerProvider: q6.CameraManagerProvider, threadConfig: z.CameraThreadConfig) {
        type = 26
        first = managerProvider
        second = threadConfig
    }

    /**
     * Tag 25. hasGlyph reads the glyph checker from second.
     */
    constructor(metadata: d0.w_2, config: q3.a_2, glyphChecker: w1.DefaultGlyphChecker) {
        type = 25
        first = metadata
        second = glyphChecker
    }

    /**
     * Tag 29 attaches an EmojiTextWatcher to the edit text and installs the shared editable
     * factory on it.
     */
    constructor(editText: h.EmojiEditText) {
        type = 29
        first = editText
        val watcher = y1.EmojiTextWatcher(editText)
        second = watcher
        editText.addTextChangedListener(watcher)
        // The editable factory is shared and created once.
        if (y1.EmojiEditableFactory.instance == null) {
            synchronized(y1.EmojiEditableFactory.instanceLock) {
                if (y1.EmojiEditableFactory.instance == null) {
                    val factory = y1.EmojiEditableFactory()
                    try {
                        // The class is looked up without being initialized; if the lookup fails,
                        // the factory is still stored and watcherClass stays unset.
                        y1.EmojiEditableFactory.watcherClass = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher",
                            false,
                            y1.EmojiEditableFactory::class.java.classLoader
                        )
                    } catch (e: Throwable) {
                    }
                    y1.EmojiEditableFactory.instance = factory
                }
            }
        }
        // Every EmojiEditText set up through this constructor receives the same factory object.
        editText.setEditableFactory(y1.EmojiEditableFactory.instance)
    }

    /**
     * Non-map arguments bypass all share state and end in throwIllegalArgument. For a map, the
     * incoming result becomes the pending one before the share starts.
     */
    override fun onMethodCall(call: com.it_nomads.fluttersecurestorage.ciphers.MethodCall, result: f6.MethodResult) {
        val shareHandler = second as q5.ShareSuccessManager
        val arguments = call.arguments
        if (arguments is Map<*, *>) {
            // isReady being true means no share is outstanding.
            val isReady = shareHandler.isReady
            // A new share cancels any previous pending one.
            if (isReady.compareAndSet(true, false)) {
                SharePlusPendingIntent.result = ""
                isReady.set(false)
                shareHandler.pendingResult = result
            } else {
                shareHandler.pendingResult?.success(
                    "dev.fluttercommunity.plus/share/unavailable"
                )
                SharePlusPendingIntent.result = ""
                isReady.set(false)
                shareHandler.pendingResult = result
            }
            try {
                // Only the "share" method reaches the share; any other method name is answered as
                // not implemented.
                if ((call.method as String) == "share") {
                    (first as Share).share(arguments)
                    // On success the result is not answered here; it stays stored in
                    // pendingResult.
                    return
                }
                result.notImplemented()
                return
            } catch (e: Throwable) {
                // On failure, mark as ready again and drop the pending result.
                isReady.set(true)
                shareHandler.pendingResult = null
                // The caller receives the error code "Share failed" together with the exception
                // message and the exception itself.
                result.error("Share failed", e.message, e)
                return
            }
        }
        // Reached only when the arguments are not a Map.
        Failures.throwIllegalArgument("Map arguments expected")
    }

    /**
     * Builds a map describing the key event and sends it on the channel. The reply is wrapped so
     * that callback learns whether the event was handled.
     */
    override fun handleEvent(event: KeyEvent, callback: i0.KeyEventHandledCallback) {
        val action = event.action
        // Only ACTION_DOWN and ACTION_UP are forwarded; other actions are reported as unhandled.
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) {
            callback.onKeyEventHandled(false)
            return
        }
        val character = (second as a4.KeyCharacterCombiner).applyCombiningCharacterToBaseCharacter(event.unicodeChar)
        // Because only DOWN and UP get this far, anything that is not DOWN is UP. For example,
        // ACTION_UP produces type "keyup".
        val isKeyUp = action != KeyEvent.ACTION_DOWN
        val channel = first as f6.KeyEventChannel
        val reply = MultiTypeCallbackAdapter(15, callback)
        val message = HashMap<Any?, Any?>()
        message["type"] = if (isKeyUp) "keyup" else "keydown"
        message["keymap"] = "android"
        message["flags"] = event.flags
        // getUnicodeChar(0) ignores modifiers, while unicodeChar applies the current meta state.
        // For Shift+A, plainCodePoint is 97 and codePoint is 65.
        message["plainCodePoint"] = event.getUnicodeChar(0)
        message["codePoint"] = event.unicodeChar
        message["keyCode"] = event.keyCode
        message["scanCode"] = event.scanCode
        message["metaState"] = event.metaState
        // The combined character lets a preceding dead key, such as an accent, merge with this
        // key's character.
        message["character"] = character.toString()
        message["source"] = event.source
        message["deviceId"] = event.deviceId
        message["repeatCount"] = event.repeatCount
        channel.channel.send(message, MultiTypeCallbackAdapter(5, reply))
    }

    /**
     * Replaces any earlier sink. While this is set, events can go to Dart; onCancel sets it back
     * to null.
     */
    override fun onListen(eventSink: g6.EventSink?) {
        first = eventSink
    }

    /**
     * Receives a ready SurfaceOutput. If the processor node was already released, the output is
     * closed at once so it is not left open. Otherwise the hand-off runs through executeSafely
     * with a close task alongside it. Tag 13 takes its node from a NodeHolder, and other tags take
     * it from the node field of the Share in second.
     */
    override fun onSuccess(result: Any?) {
        when (type) {
            13 -> {
                val output = result as t0.SurfaceOutput
                val node = (second as NodeHolder).node as t0.SurfaceProcessor
                if (node.released.get()) {
                    output.close()
                } else {
                    node.executeSafely(b.HandoffRunnable(28, node, output), a6.CloseOutputTask(12, output))
                }
            }
            else -> {
                val output = result as t0.SurfaceOutput
                val node = (second as Share).node as u0.DualSurfaceProcessor
                if (node.released.get()) {
                    output.close()
                } else {
                    node.executeSafely(t0.AddOutputTask(node, output), a6.CloseOutputTask(12, output))
                }
            }
        }
    }

    /**
     * Copies the characters from start up to, but not including, end into a reused builder and
     * asks the checker's paint whether that text has a glyph. For example, start 2 and end 4 on
     * "ab" followed by a surrogate-pair emoji copies both halves of the pair. Any later call with
     * the same metadata returns the cached answer without touching the paint.
     */
    fun hasGlyph(sequence: CharSequence, start: Int, end: Int, metadata: w1.EmojiMetadata): Boolean {
        // hasGlyph caches the answer: 0 means not yet checked, 2 means the glyph renders, 1 means it
        // is missing, so each metadata is checked at most once.
        if (metadata.hasGlyph == 0) {
            val glyphChecker = second as w1.DefaultGlyphChecker
            val table = metadata.metadataItem()
            val offset = table.offset(8)
            if (offset != 0) {
                table.buffer.getShort(offset + table.position)
            }
            val builderHolder = w1.DefaultGlyphChecker.stringBuilder
            if (builderHolder.get() == null) {
                // The builder is created on first use and then cleared and reused on every check.
                builderHolder.set(StringBuilder())
            }
            val builder = builderHolder.get()
            builder.setLength(0)
            for (index in start until end) {
                builder.append(sequence[index])
            }
            // 2 marks a renderable glyph, 1 a missing one.
            metadata.hasGlyph = if (glyphChecker.textPaint.hasGlyph(builder.toString())) 2 else 1
        }
        return metadata.hasGlyph == 2
    }

    /**
     * Launches the pick intent when some activity can handle it. If none can, the pending result
     * is answered with an empty list. If the launch throws, it is answered with PICK_FAILED and
     * the exception message.
     */
    fun startPickActivity(intent: Intent) {
        val activity = first as MainActivity
        if (intent.resolveActivity(activity.packageManager) != null) {
            try {
                activity.startActivityForResult(intent, 8342)
                return
            } catch (e: Exception) {
                // second is set to null before answering, so a second failure or fallback has no
                // result to answer again.
                val result = second as f6.MethodResult?
                second = null
                result?.error("PICK_FAILED", e.message, null)
                return
            }
        }
        val result = second as f6.MethodResult?
        second = null
        result?.success(emptyList<Any?>())
    }

    /**
     * The id is not consulted. Every registered state callback receives the same detached session
     * held in first, and the two methods below do the same for their events.
     */
    fun notifySessionClosed(id: String) {
        for (stateCallback in (second as p7.SessionStateCallbacks).callbacks as List<CameraCaptureSession.StateCallback>) {
            stateCallback.onClosed(first as DetachedCaptureSession)
        }
    }

    fun notifySessionConfigureFailed(id: String) {
        for (stateCallback in (second as p7.SessionStateCallbacks).callbacks as List<CameraCaptureSession.StateCallback>) {
            stateCallback.onConfigureFailed(first as DetachedCaptureSession)
        }
    }

    fun notifySessionConfigured(id: String) {
        for (stateCallback in (second as p7.SessionStateCallbacks).callbacks as List<CameraCaptureSession.StateCallback>) {
            stateCallback.onConfigured(first as DetachedCaptureSession)
        }
    }

    /**
     * Clears the answered flag and handled value on the callback in first before the message goes
     * out, so the state from any earlier reply does not carry over.
     */
    fun resetAndSend(message: String) {
        val state = first as i0.KeyEventHandledCallback
        state.answered = false
        state.handled = null
        (second as l5.MessageFlow).send(message)
    }

    @Throws(CameraAccessException::class)
    fun openCamera(cameraId: String, callback: CameraDevice.StateCallback) {
        val threadConfig = second as z.CameraThreadConfig
        val manager = (first as q6.CameraManagerProvider).get() as CameraManager
        val sectionName = TraceNames.forCamera(cameraId) + "#openCamera"
        try {
            Trace.beginSection(sectionName)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val executor = threadConfig.executor.value
                manager.openCamera(cameraId, executor, callback)
            } else {
                manager.openCamera(cameraId, callback, threadConfig.handler())
            }
        } finally {
            Trace.endSection()
        }
    }

    /**
     * Returns at once; the runnable, which holds this instance and the arguments, runs later on
     * the main looper.
     */
    fun postToMainThread(arguments: Map<*, *>) {
        Handler(Looper.getMainLooper()).post(b.HandoffRunnable(16, this, arguments))
    }

    @Throws(IOException::class)
    fun readContact(uri: Uri): List<*> {
        val context: Context = first as MainActivity
        val cursor = context.contentResolver
            .query(uri, arrayOf("lookup", "display_name"), null, null, null)
        var lookupKey: String? = null
        var displayName = ""
        cursor?.use {
            if (it.moveToFirst()) {
                lookupKey = it.getString(it.getColumnIndexOrThrow("lookup"))
                val name = it.getString(it.getColumnIndexOrThrow("display_name"))
                if (name != null) {
                    displayName = name
                }
            }
        }
        if (lookupKey == null) {
            return emptyList<Any?>()
        }
        val emails = ArrayList<String>()
        val phones = ArrayList<String>()
        // Loads every data row that shares the lookup key. Rows with a null data1 are skipped, and
        // only the email and phone mimetypes are kept.
        val dataCursor = context.contentResolver
            .query(
                ContactsContract.Data.CONTENT_URI,
                arrayOf("mimetype", "data1"),
                "lookup = ?",
                arrayOf(lookupKey),
                null
            )
        dataCursor?.use {
            val mimetypeIndex = it.getColumnIndexOrThrow("mimetype")
            val dataIndex = it.getColumnIndexOrThrow("data1")
            while (it.moveToNext()) {
                val value = it.getString(dataIndex) ?: continue
                val mimetype = it.getString(mimetypeIndex)
                if (mimetype == "vnd.android.cursor.item/email_v2") {
                    emails.add(value)
                    continue
                }
                if (mimetype == "vnd.android.cursor.item/phone_v2") {
                    phones.add(value)
                }
            }
        }
        // Returns a one-element list. distinct keeps the first occurrence in order, so two phone
        // rows with the same number yield that number once.
        return listOf(
            mapOf(
                "displayName" to displayName,
                "emails" to emails.distinct(),
                "phones" to phones.distinct()
            )
        )
    }

    @Throws(IOException::class)
    fun readContacts(uri: Uri): List<*> {
        val projection = arrayOf("lookup", "display_name", "mimetype", "data1")
        val cursor = (first as MainActivity).contentResolver.query(uri, projection, null, null, null)
            ?: return emptyList<Any?>()
        // Rows are grouped by lookup key, keeping their order.
        val entries = LinkedHashMap<String, ContactEntry>()
        cursor.use {
            val lookupIndex = it.getColumnIndexOrThrow("lookup")
            val nameIndex = it.getColumnIndexOrThrow("display_name")
            val mimetypeIndex = it.getColumnIndexOrThrow("mimetype")
            val dataIndex = it.getColumnIndexOrThrow("data1")
            while (it.moveToNext()) {
                val lookupKey = it.getString(lookupIndex) ?: continue
                val entry = entries.getOrPut(lookupKey) { ContactEntry() }
                val name = it.getString(nameIndex)
                if (name != null && name.length != 0) {
                    // Each later non-empty name overwrites the earlier one for that contact. A
                    // contact whose name is always null or empty keeps ContactEntry's default
                    // displayName.
                    entry.displayName = name
                }
                val value = it.getString(dataIndex) ?: continue
                val mimetype = it.getString(mimetypeIndex)
                if (mimetype == "vnd.android.cursor.item/email_v2") {
                    entry.emails.add(value)
                    continue
                }
                if (mimetype == "vnd.android.cursor.item/phone_v2") {
                    entry.phones.add(value)
                }
            }
        }
        // For example, rows for keys k1, k1, k2 give two maps, k1 first, each with duplicate
        // emails and phones removed.
        return entries.values.map { entry ->
            mapOf(
                "displayName" to entry.displayName,
                "emails" to entry.emails.distinct(),
                "phones" to entry.phones.distinct()
            )
        }
    }

    /**
     * Each map is copied while holding its own lock, so the loops run over stable snapshots.
     * Values are booleans: with forceAll every entry is selected, otherwise only entries mapped to
     * true. The first selected entry in first ends in throwIllegalState before any task is failed.
     * Otherwise each selected task in second gets an ApiException carrying the status.
     */
    fun notifyListeners(forceAll: Boolean, status: Status) {
        val results = first as Map<*, *>
        val pendingResults = synchronized(results) {
            HashMap(results)
        }
        val tasks = second as Map<*, *>
        val pendingTasks = synchronized(tasks) {
            HashMap(tasks)
        }
        for ((_, value) in pendingResults) {
            if (!forceAll && !(value as Boolean)) {
                continue
            }
            Failures.throwIllegalState()
            return
        }
        for ((key, value) in pendingTasks) {
            if (!forceAll && !(value as Boolean)) {
                continue
            }
            (key as j4.TaskCompletionSource).trySetException(ApiException(status))
        }
    }

    override fun onCancel() {
        first = null
    }

    /**
     * Removes the completed source held in first from the second map of the Buildable stored in
     * second, so that map no longer lists it.
     */
    override fun onComplete(task: j4.Task) {
        ((second as Buildable).second as MutableMap<Any?, Any?>).remove(first as j4.TaskCompletionSource)
    }

    /**
     * Each tag implements a different flow operator over the two slots.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (type) {
            14 -> {
                // Runs the completion action after the upstream ends, or with its failure.
                val action = second as suspend FlowCollector<Any?>.(Throwable?) -> Unit
                try {
                    (first as l5.MessageFlow).collect(collector)
                } catch (e: Throwable) {
                    // On an upstream failure, the completion action runs with the cause through a
                    // collector built from that failure, and the original exception is rethrown
                    // afterwards.
                    FlowErrors.invokeSafely(ThrowingCollector(e), action, e)
                    throw e
                }
                // After a normal finish, the action runs with a null cause through a
                // SafeCollector, which is released in finally even if the action throws.
                val safeCollector = u7.SafeCollector(collector, coroutineContext)
                try {
                    action(safeCollector, null)
                } finally {
                    safeCollector.release()
                }
            }

            15 -> {
                // Runs the start action before collecting the upstream.
                val safeCollector = u7.SafeCollector(collector, coroutineContext)
                try {
                    (first as suspend FlowCollector<Any?>.() -> Unit)(safeCollector)
                } finally {
                    safeCollector.release()
                }
                (second as Flow<Any?>).collect(collector)
            }

            16 -> {
                // catchImpl gives back the upstream failure, or null when it completed normally.
                // Only a non-null cause runs the handler in second, with the caller's collector.
                val cause = FlowErrors.catchImpl(first as Buildable, collector)
                if (cause != null) {
                    (second as suspend FlowCollector<Any?>.(Throwable?) -> Unit)(collector, cause)
                }
            }

            17 -> {
                val flag = Ref.BooleanRef()
                (first as Flow<Any?>).collect(DropWhileCollector(flag, collector, second as suspend (Any?) -> Boolean))
            }

            18 -> {
                val upstream = first as Buildable
                val owner = t7.TransformingCollector(0, second as suspend FlowCollector<Any?>.(Any?) -> Boolean, collector)
                try {
                    // The transform can end collection early by raising an AbortFlowException tied
                    // to this specific collector.
                    upstream.collect(owner)
                } catch (e: u7.AbortFlowException) {
                    // Only an abort raised by this collector ends collection quietly.
                    if (e.owner !== owner) {
                        throw e
                    }
                    // After a quiet abort, ensureActive still throws if the coroutine was
                    // cancelled in the meantime.
                    coroutineContext.ensureActive()
                }
            }

            else -> {
                (first as n6.ValuesFlow).collect(t7.TransformingCollector(collector, second as suspend (Any?) -> Any?))
            }
        }
    }

    /**
     * Logs why a downstream node gave no Surface. A CancellationException for target 2 is logged
     * at debug level without the throwable. Every other case is logged as a warning with the
     * target's readable name and the throwable. Tag 13 uses the SurfaceProcessorNode tag, and
     * other tags use DualSurfaceProcessorNode.
     */
    override fun onFailure(throwable: Throwable) {
        when (type) {
            13 -> {
                val target = (first as t0.OutConfig).targets
                if (target == 2 && throwable is CancellationException) {
                    Logger.d("SurfaceProcessorNode", "Downstream VideoCapture failed to provide Surface.")
                } else {
                    Logger.w(
                        "SurfaceProcessorNode",
                        "Downstream node failed to provide Surface. Target: " + TargetUtils.getHumanReadableName(target),
                        throwable
                    )
                }
            }

            else -> {
                val target = (first as t0.OutConfig).targets
                if (target == 2 && throwable is CancellationException) {
                    Logger.d("DualSurfaceProcessorNode", "Downstream VideoCapture failed to provide Surface.")
                } else {
                    Logger.w(
                        "DualSurfaceProcessorNode",
                        "Downstream node failed to provide Surface. Target: " + TargetUtils.getHumanReadableName(target),
                        throwable
                    )
                }
            }
        }
    }

    companion object {
        @JvmField
        var instance: Buildable? = null

        /**
         * Works only with no modifier keys and a collapsed cursor, so a missing selection (-1) or
         * a range returns false. For an emoji span covering 3 to 5, backspace with the cursor at 5
         * deletes 3 to 5, forward delete at 3 does the same, and a cursor at 4 deletes it in
         * either direction. Returns true only when a span was deleted, and only the first matching
         * span is removed.
         */
        @JvmStatic
        fun deleteSpanAtCursor(editable: Editable, event: KeyEvent, forwardDelete: Boolean): Boolean {
            if (KeyEvent.metaStateHasNoModifiers(event.metaState)) {
                val selectionStart = Selection.getSelectionStart(editable)
                val selectionEnd = Selection.getSelectionEnd(editable)
                if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                    val spans = editable.getSpans(selectionStart, selectionEnd, w1.EmojiSpan::class.java)
                    if (spans != null && spans.size > 0) {
                        for (span in spans) {
                            val spanStart = editable.getSpanStart(span)
                            val spanEnd = editable.getSpanEnd(span)
                            // Deletes the whole span when the cursor touches or sits inside it.
                            if (forwardDelete && spanStart == selectionStart ||
                                !forwardDelete && spanEnd == selectionStart ||
                                selectionStart > spanStart && selectionStart < spanEnd
                            ) {
                                editable.delete(spanStart, spanEnd)
                                return true
                            }
                        }
                    }
                }
            }
            return false
        }
    }
}
