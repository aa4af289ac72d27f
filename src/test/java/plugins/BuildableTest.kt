/*
 * Tests the roles of Buildable, where the constructor's arguments select one of several
 * behaviours: key event forwarding, share answering, contact reading, emoji editing, camera
 * opening and session callbacks, surface processor delivery, task listeners and flow operators.
 * Each test builds the collaborators it needs and checks the outcome through RecordedResult call
 * lists, Robolectric shadows, trace sections or logs. The Contacts provider serves fixed rows
 * chosen by the last URI segment, and MainActivityTest installs it as well. The list extension
 * collects any flow into a list in emission order.
 */
package plugins

import android.app.*
import android.content.*
import android.content.pm.*
import android.database.MatrixCursor
import android.hardware.camera2.*
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.text.*
import android.util.Log
import android.view.KeyEvent
import com.digibiofi.digibiofi_mobile.MainActivity
import com.it_nomads.fluttersecurestorage.ciphers.MethodCall
import f6.RecordedResult
import java.nio.*
import java.util.concurrent.*
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

suspend fun Flow<Any?>.list(out: MutableList<Any?> = ArrayList()) =
    out.also { collect(object : FlowCollector<Any?> { override suspend fun emit(value: Any?) { out.add(value) } }) }

/**
 * Only query does anything: the cursor takes the requested projection as its columns and its rows
 * are filled by position, so callers must ask for columns in the order these rows use.
 */
class Contacts : ContentProvider() {
    override fun onCreate() = true
    override fun getType(u: Uri) = null
    override fun insert(u: Uri, v: ContentValues?) = null
    override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(p).apply {
        val (e, ph) = "vnd.android.cursor.item/email_v2" to "vnd.android.cursor.item/phone_v2"
        when (u.lastPathSegment) {
            "data" -> if (s == "lookup = ?" && a!!.single() == "k1")
                // This gives six (mimetype, value) pairs: email a@x, phone 1, a phone with a null
                // value, a row of another type, phone 2 and phone 1 again, and readContact keeps
                // only phones 1 and 2.
                listOf(e, "a@x", ph, "1", ph, null, "other", "z", ph, "2", ph, "1").chunked(2).forEach(::addRow)
            "one" -> addRow(listOf("k1", "Ann"))
            "many" -> listOf("k1", "Ann", e, "a@x", "k2", "", ph, "5", null, "Zed", ph, "9",
                "k1", "", ph, "1", "k2", "Bob", null, null, "k1", null, e, "a@x").chunked(4).forEach(::addRow)
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class BuildableTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The activity is lazy, so tests that never touch it do not pay for its setup.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    /**
     * One shared exception lets tests compare by identity what is logged or rethrown.
     */
    private val boom = RuntimeException("boom")

    @Test
    fun keyEvents() {
        // This standalone messenger has no activity behind it, and the handler's return value
        // plays the framework's reply.
        val messenger = g6.BinaryMessenger()
        val keys = Buildable(f6.KeyEventChannel(messenger))
        val sent = ArrayList<JSONObject>()
        var reply: Any? = JSONObject("{handled:true}")
        messenger.handlers["flutter/keyevent"] = { m: Any? -> sent.add(m as JSONObject); reply }
        // handled is read straight after handleEvent returns, so this relies on the fake handler
        // replying synchronously.
        fun press(action: Int) = i0.KeyEventHandledCallback().also { keys.handleEvent(KeyEvent(action, KeyEvent.KEYCODE_A), it) }.handled
        assertEquals(true, press(KeyEvent.ACTION_UP))
        // The message carries the event type, the key code 29 and the character typed.
        assertEquals(listOf("keyup", 29, "a"), listOf("type", "keyCode", "character").map(sent[0]::get))
        // A reply without a handled field counts as unhandled, and so does a null reply.
        reply = JSONObject()
        assertEquals(false, press(KeyEvent.ACTION_DOWN))
        reply = null
        assertEquals(false, press(KeyEvent.ACTION_DOWN))
        // ACTION_MULTIPLE is answered false without sending anything, so only the up event and the
        // two down events were sent.
        assertEquals(false, press(KeyEvent.ACTION_MULTIPLE))
        assertEquals(3, sent.size)
    }

    @Test
    fun share() {
        val share = Buildable(e4.Share(activity), q5.ShareSuccessManager())
        val (first, other) = RecordedResult() to RecordedResult()
        share.onMethodCall(MethodCall("share", mapOf("text" to "hi")), first)
        val started = shadowOf(activity).nextStartedActivityForResult
        // The text is wrapped inside EXTRA_INTENT, so the started activity is a chooser around the
        // share intent.
        assertEquals(22643, started.requestCode)
        assertEquals("hi", started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(first.calls.isEmpty())
        // A second share while one is pending answers the earlier result with the unavailable
        // marker, so the first caller is never left waiting forever.
        share.onMethodCall(MethodCall("share", mapOf("text" to "again")), RecordedResult())
        assertEquals(listOf(listOf("success", "dev.fluttercommunity.plus/share/unavailable")), first.calls)
        // Only "share" is handled here, and shareFiles answers notImplemented.
        share.onMethodCall(MethodCall("shareFiles", mapOf<String, Any>()), other)
        assertEquals(listOf(listOf("notImplemented")), other.calls)
        val state = q5.ShareSuccessManager()
        // With no activity the share fails. The error becomes first's second reply, and the
        // manager is ready again with no pending result, so the next share is not blocked.
        Buildable(e4.Share(null), state).onMethodCall(MethodCall("share", mapOf<String, Any>()), first)
        assertEquals("Share failed", first.calls[1][1])
        assertTrue(state.isReady.get() && state.pendingResult == null)
        // Non-map arguments throw instead of being answered through the result.
        val e = assertThrows(IllegalArgumentException::class.java) { share.onMethodCall(MethodCall("share", "hi"), other) }
        assertEquals("Map arguments expected", e.message)
    }

    @Test
    fun contacts() {
        Robolectric.setupContentProvider(Contacts::class.java, "com.android.contacts")
        val picker = activity.contactPicker
        fun uri(path: String) = Uri.parse("content://com.android.contacts/contacts/$path")
        fun contact(name: String, emails: List<String>, phones: List<String>) =
            mapOf("displayName" to name, "emails" to emails, "phones" to phones)
        assertEquals(listOf(contact("Ann", listOf("a@x"), listOf("1", "2"))), picker.readContact(uri("one")))
        // An unknown segment returns an empty cursor, so the answer is an empty list.
        assertEquals(emptyList<Any>(), picker.readContact(uri("none")))
        assertEquals(listOf(contact("Ann", listOf("a@x"), listOf("1")), contact("Bob", listOf(), listOf("5"))),
            picker.readContacts(uri("many")))

        val pick = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        val result = RecordedResult()
        // startPickActivity answers whatever result is held in second, so the result is set by
        // hand here.
        picker.second = result
        picker.startPickActivity(pick)
        // No activity resolves the pick yet, so the result is answered at once with an empty list.
        assertEquals(listOf(listOf("success", emptyList<Any>())), result.calls)
        shadowOf(activity.packageManager).addResolveInfoForIntent(pick,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "contacts"; name = "Pick" } })
        picker.second = result
        picker.startPickActivity(pick)
        // The request code is the same 8342 that MainActivityTest expects from the SDK 37 picker.
        assertEquals(8342, shadowOf(activity).nextStartedActivityForResult.requestCode)
        (RuntimeEnvironment.getActivityThread() as ActivityThread).instrumentation.addMonitor(
            object : Instrumentation.ActivityMonitor() { override fun onStartActivity(intent: Intent) = throw boom })
        // second still holds the result that the previous start left unanswered, so the monitor's
        // thrown exception becomes its second reply, a PICK_FAILED error carrying the message, and
        // second is cleared.
        picker.startPickActivity(pick)
        assertEquals(listOf("error", "PICK_FAILED", "boom", null), result.calls[1])
        assertNull(picker.second)
    }

    @Test
    fun emoji() {
        // Two instances show that both get the same shared editable factory instance.
        val edits = List(2) { h.EmojiEditText(app) }
        // The second component of this Buildable is the text watcher, which must be registered on
        // the edit text.
        val watcher = edits.map { Buildable(it).second }[0]
        assertTrue(shadowOf(edits[0]).watchers.contains(watcher))
        // mEditableFactory is private in TextView, so it is read through reflection.
        val factory = android.widget.TextView::class.java.getDeclaredField("mEditableFactory").apply { isAccessible = true }
        assertTrue(y1.EmojiEditableFactory.instance != null && edits.all { factory.get(it) === y1.EmojiEditableFactory.instance })

        // vtable at 0 (10 bytes, vtable offset 8 -> field at 4), table at 10 pointing back to it, field value 7
        val table = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putShort(10).putShort(8).putShort(0).putShort(0).putShort(4).putInt(10).putShort(7)
        val metadata = w1.EmojiMetadata(w1.MetadataItem(table, 10))
        // The two empty interface objects only fill the constructor, so the test exercises only
        // the glyph checker's behaviour.
        val glyphs = Buildable(object : d0.w_2 {}, object : q3.a_2 {}, w1.DefaultGlyphChecker())
        // Stale text is put in the thread-local builder to show that hasGlyph clears it before
        // appending the checked range.
        w1.DefaultGlyphChecker.stringBuilder.set(StringBuilder("old"))
        // The range 1 to 3 of "x:)y" is ":)". Whether a glyph exists depends on the platform
        // paint, so either answer is accepted, but the value cached in metadata must match: 2 for
        // present, 1 for absent.
        val has = glyphs.hasGlyph("x:)y", 1, 3, metadata)
        assertEquals(listOf(":)", if (has) 2 else 1), listOf(w1.DefaultGlyphChecker.stringBuilder.get().toString(), metadata.hasGlyph))
        // 3 - x swaps 1 and 2, and the next call returns the opposite answer, which shows that it
        // reads the cache instead of measuring again.
        metadata.hasGlyph = 3 - metadata.hasGlyph
        assertEquals(!has, glyphs.hasGlyph("x:)y", 1, 3, metadata))

        // The span covers ":)" at offsets 2 to 4.
        val text = SpannableStringBuilder("ab:)c").apply { setSpan(w1.EmojiSpan(), 2, 4, 0) }
        fun delete(at: Int, forward: Boolean, meta: Int = 0): Boolean {
            Selection.setSelection(text, at)
            return Buildable.deleteSpanAtCursor(text, KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, meta), forward)
        }
        // Each of these leaves the text unchanged and returns false: a forward delete, a backward
        // delete at the span's start, a backward delete outside it, and a shift-held backward
        // delete at its end.
        assertFalse(delete(4, true) || delete(2, false) || delete(1, false) || delete(4, false, KeyEvent.META_SHIFT_ON))
        // Only a plain backward delete at the span's end removes the whole span at once.
        assertTrue(delete(4, false))
        assertEquals("abc", text.toString())
    }

    @Test
    fun camera() {
        // The shadow registers camera "0" so that openCamera finds it.
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        val opened = ArrayBlockingQueue<String>(1)
        // The queue passes the callback thread's name across threads, and poll waits up to five
        // seconds for it.
        Buildable(q6.CameraManagerProvider(app), z.CameraThreadConfig()).openCamera("0", object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) { opened.add(Thread.currentThread().name) }
            override fun onDisconnected(camera: CameraDevice) {}
            override fun onError(camera: CameraDevice, error: Int) {}
        })
        assertEquals("CameraThread", opened.poll(5, TimeUnit.SECONDS))
        // A trace section named after the camera was opened and then closed, and none remains
        // open.
        assertTrue(ShadowTrace.getPreviousSections().contains("Camera 0#openCamera") && ShadowTrace.getCurrentSections().isEmpty())

        val session = t.DetachedCaptureSession()
        val heard = ArrayList<String>()
        fun callback(name: String) = object : CameraCaptureSession.StateCallback() {
            // Events from any other session are ignored, so every recorded event proves the
            // detached session itself was passed on.
            fun hear(s: CameraCaptureSession, event: String) { if (s === session) heard += "$name $event" }
            override fun onConfigured(s: CameraCaptureSession) = hear(s, "configured")
            override fun onConfigureFailed(s: CameraCaptureSession) = hear(s, "failed")
            override fun onClosed(s: CameraCaptureSession) = hear(s, "closed")
        }
        val sessions = Buildable(session, p7.SessionStateCallbacks(listOf(callback("1"), callback("2"))), 0, true)
        sessions.notifySessionConfigured("0")
        sessions.notifySessionConfigureFailed("0")
        sessions.notifySessionClosed("0")
        // Each notify fans out to every callback in list order before the next event is sent.
        assertEquals(listOf("1 configured", "2 configured", "1 failed", "2 failed", "1 closed", "2 closed"), heard)
    }

    @Test
    fun processorNodes() {
        val queued = ArrayList<Runnable>()
        // The executor queues runnables instead of running them, so the test decides when each
        // delivery happens and can release the node between them.
        val node = t0.SurfaceProcessor { queued += it }
        val single = Buildable(t0.OutConfig(2), n6.NodeHolder(node), 13, true)
        val outputs = List(5) { t0.SurfaceOutput() }
        single.onSuccess(outputs[0])
        single.onSuccess(outputs[1])
        // The first delivery runs before release and hands outputs[0] to the node.
        queued.removeAt(0).run()
        node.released.set(true)
        // The node is released before this delivery runs, so outputs[1] is closed instead of
        // delivered.
        queued.removeAt(0).run()
        // An output that arrives after release is closed as well.
        single.onSuccess(outputs[2])
        // This executor runs deliveries inline, so each output reaches the dual node or is closed
        // at once.
        val dual = u0.DualSurfaceProcessor { it.run() }
        val pair = Buildable(t0.OutConfig(5), e4.Share(null).apply { this.node = dual }, 3, true)
        pair.onSuccess(outputs[3])
        dual.released.set(true)
        pair.onSuccess(outputs[4])
        assertEquals(listOf(listOf(outputs[0]), listOf(outputs[3])), listOf(node.outputs, dual.outputs))
        // Only outputs[0] and outputs[3] were delivered, and every other output was closed.
        assertEquals(listOf(false, true, true, false, true), outputs.map { it.closed })

        // A cancellation is logged at debug level without the throwable, while the failure on the
        // dual node is logged as a warning carrying boom.
        single.onFailure(CancellationException())
        pair.onFailure(boom)
        val (debug) = ShadowLog.getLogsForTag("SurfaceProcessorNode")
        assertEquals(listOf(Log.DEBUG, "Downstream VideoCapture failed to provide Surface.", null), listOf(debug.type, debug.msg, debug.throwable))
        val (warn) = ShadowLog.getLogsForTag("DualSurfaceProcessorNode")
        assertEquals(listOf(Log.WARN, "Downstream node failed to provide Surface. Target: IMAGE_CAPTURE|PREVIEW", boom), listOf(warn.type, warn.msg, warn.throwable))
    }

    @Test
    fun playServices() {
        val parent = Buildable(0)
        // The second component maps each completion source to a flag.
        @Suppress("UNCHECKED_CAST") val tasks = parent.second as MutableMap<Any?, Any?>
        val (flagged, plain) = j4.TaskCompletionSource() to j4.TaskCompletionSource()
        tasks[flagged] = true
        tasks[plain] = false
        val status = com.google.android.gms.common.api.Status(8, "internal")
        // A non-final notification fails only the sources flagged true, each with an ApiException
        // carrying this exact status, and a final one fails the rest.
        parent.notifyListeners(false, status)
        assertSame(status, (assertThrows(ExecutionException::class.java) { flagged.task.get() }.cause as app.plugins.ApiException).status)
        assertFalse(plain.task.isDone)
        parent.notifyListeners(true, status)
        assertTrue(plain.task.isCompletedExceptionally)
        // A completion for the flagged source removes its entry, leaving only plain.
        Buildable(flagged, parent, 0, true).onComplete(object : j4.Task {})
        assertEquals(setOf(plain), tasks.keys)
    }

    @Test
    fun flows() = runBlocking {
        // The preloaded "a" and "b" are replayed to every collector, so this flow is reused in the
        // later runs.
        val up = l5.MessageFlow().apply { send("a"); send("b") }
        val causes = ArrayList<Throwable?>()
        var kept: FlowCollector<Any?>? = null
        // The completion action records its cause and keeps its collector. It emits "end" on
        // normal completion and otherwise throws "cleanup".
        val onEnd: suspend FlowCollector<Any?>.(Throwable?) -> Unit = { cause ->
            causes += cause
            kept = this
            if (cause == null) emit("end") else throw IllegalStateException("cleanup")
        }
        assertEquals(listOf("a", "b", "end"), Buildable(up, onEnd, 14, true).list())
        // Once the flow has finished, the kept collector refuses further emits.
        assertTrue(runCatching { kept!!.emit("late") }.isFailure)
        val start: suspend FlowCollector<Any?>.() -> Unit = { emit("start") }
        // Here the start action emits before the upstream values.
        assertEquals(listOf("start", "a", "b"), Buildable(start, up, 15, true).list())

        val tenfoldBut2: suspend (Any?) -> Any? = { if (it == 2) throw boom else it as Int * 10 }
        val handler: suspend FlowCollector<Any?>.(Throwable?) -> Unit = { emit(it) }
        // The inner map yields 10, then throws on 2. The outer stage passes the exception to the
        // handler, which emits it, so 3 is never mapped.
        assertEquals(listOf(10, boom), Buildable(Buildable(n6.ValuesFlow(1, 2, 3), tenfoldBut2, 0, true), handler, 16, true).list())
        // The collector's failure is never caught, even when the upstream's completion action fails on it too.
        val failOnA = object : FlowCollector<Any?> { override suspend fun emit(value: Any?) { if (value == "a") throw boom } }
        val cleanup = runCatching { Buildable(Buildable(up, onEnd, 14, true), handler, 16, true).collect(failOnA) }.exceptionOrNull()
        // causes holds null from the first run and boom from this one, and the thrown error is
        // "cleanup" with the collector's boom attached as suppressed.
        assertEquals(listOf(null, boom, "cleanup", boom), causes + cleanup?.message + cleanup?.suppressed?.first())

        val below2: suspend (Any?) -> Boolean = { (it as Int) < 2 }
        // Leading values are dropped while the predicate holds: 1 goes, 2 ends the dropping, and 3
        // and the later 1 both pass.
        assertEquals(listOf(2, 3, 1), Buildable(n6.ValuesFlow(1, 2, 3, 1), below2).list())
        val pulled = ArrayList<Any?>()
        val pull: suspend (Any?) -> Any? = { pulled.add(it); it }
        val untilTwo: suspend FlowCollector<Any?>.(Any?) -> Boolean = { emit(it); it != 2 }
        assertEquals(listOf(1, 2), Buildable(Buildable(n6.ValuesFlow(1, 2, 3), pull, 0, true), untilTwo, 18, true).list())
        // Collection stops after the value for which the block returns false, so upstream never
        // pulls 3.
        assertEquals(listOf(1, 2), pulled)

        val state = i0.KeyEventHandledCallback().apply { onKeyEventHandled(true) }
        val messages = l5.MessageFlow()
        // resetAndSend clears the earlier answer, leaving answered false and handled null, then
        // sends "m" into the flow.
        Buildable(state, messages, 0, true).resetAndSend("m")
        assertEquals(listOf(false, null, listOf("m")), listOf(state.answered, state.handled, messages.list()))
    }
}
