package plugins

import android.app.ActivityThread
import android.app.Instrumentation
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.database.MatrixCursor
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.text.Selection
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.KeyEvent
import com.digibiofi.digibiofi_mobile.MainActivity
import com.google.android.gms.common.api.Status
import com.it_nomads.fluttersecurestorage.ciphers.c_2
import f6.RecordedResult
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowTrace

suspend fun t7.g.list(out: MutableList<Any?> = ArrayList()) =
    out.also { q(object : t7.h_2 { override suspend fun emit(value: Any?) { out.add(value) } }) }

class Contacts : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(p).apply {
        val (e, ph) = "vnd.android.cursor.item/email_v2" to "vnd.android.cursor.item/phone_v2"
        when (uri.lastPathSegment) {
            "data" -> if (s == "lookup = ?" && a!!.single() == "k1")
                listOf(e to "a@x", ph to "1", ph to null, "other" to "z", ph to "2", ph to "1").forEach { addRow(it.toList()) }
            "one" -> addRow(listOf("k1", "Ann"))
            "many" -> listOf(listOf("k1", "Ann", e, "a@x"), listOf("k2", "", ph, "5"), listOf(null, "Zed", ph, "9"),
                listOf("k1", "", ph, "1"), listOf("k2", "Bob", null, null), listOf("k1", null, e, "a@x")).forEach(::addRow)
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class BuildableTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    private val boom = RuntimeException("boom")

    @Test
    fun keyEventsGoToTheChannelAndTheReplyReachesTheCallback() {
        val messenger = g6.f_2()
        val keys = Buildable(f6.c_2(messenger))
        val sent = ArrayList<JSONObject>()
        var reply: Any? = JSONObject("{handled:true}")
        messenger.handlers["flutter/keyevent"] = { m: Any? -> sent.add(m as JSONObject); reply }
        fun press(action: Int) = i0.e_2().also { keys.a(KeyEvent(action, KeyEvent.KEYCODE_A), it) }.b
        assertEquals(true, press(KeyEvent.ACTION_UP))
        assertEquals(listOf("keyup", "android", 29, "a"), listOf("type", "keymap", "keyCode", "character").map(sent[0]::get))
        reply = JSONObject()
        assertEquals(false, press(KeyEvent.ACTION_DOWN))
        reply = null
        assertEquals(false, press(KeyEvent.ACTION_DOWN))
        assertEquals(false, press(KeyEvent.ACTION_MULTIPLE))
        assertEquals(listOf("keyup", "keydown", "keydown"), sent.map { it["type"] })
    }

    @Test
    fun scannerEventsReachTheListeningSinkOnTheMainLooper() {
        val channel = "dev.steenbakker.mobile_scanner/scanner/event"
        val messenger = g6.f_2()
        val events = Buildable(messenger)
        val got = ArrayList<Any?>()
        messenger.listen(channel) { got.add(it) }
        events.postToMainThread(mapOf("name" to "barcode"))
        assertTrue(got.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(mapOf("name" to "barcode")), got)
        messenger.cancel(channel)
        events.postToMainThread(mapOf("name" to "late"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, got.size)
    }

    @Test
    fun shareKeepsOneResultPending() {
        val share = Buildable(e4.y1_2(activity), q5.b_2())
        val (first, second, other) = List(3) { RecordedResult() }
        share.A(c_2("share", mapOf("text" to "hi")), first)
        assertTrue(first.calls.isEmpty())
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(22643, started.requestCode)
        assertEquals("hi", started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
        share.A(c_2("share", mapOf("text" to "again")), second)
        assertEquals(listOf(listOf("success", "dev.fluttercommunity.plus/share/unavailable")), first.calls)
        share.A(c_2("shareFiles", emptyMap<String, Any>()), other)
        assertEquals(listOf(listOf("notImplemented")), other.calls)
        val state = q5.b_2()
        val failed = RecordedResult()
        Buildable(e4.y1_2(null), state).A(c_2("share", emptyMap<String, Any>()), failed)
        assertEquals("Share failed", failed.calls.single()[1])
        assertTrue(state.X.get() && state.W == null)
        val e = assertThrows(IllegalArgumentException::class.java) { share.A(c_2("share", "hi"), RecordedResult()) }
        assertEquals("Map arguments expected", e.message)
    }

    @Test
    fun contactsAreReadAndPicked() {
        Robolectric.setupContentProvider(Contacts::class.java, "com.android.contacts")
        val picker = activity.contactPicker
        val contacts = Uri.parse("content://com.android.contacts/contacts")
        assertEquals(listOf(mapOf("displayName" to "Ann", "emails" to listOf("a@x"), "phones" to listOf("1", "2"))),
            picker.readContact(Uri.withAppendedPath(contacts, "one")))
        assertEquals(emptyList<Any>(), picker.readContact(Uri.withAppendedPath(contacts, "none")))
        assertEquals(listOf(mapOf("displayName" to "Ann", "emails" to listOf("a@x"), "phones" to listOf("1")),
            mapOf("displayName" to "Bob", "emails" to emptyList<String>(), "phones" to listOf("5"))),
            picker.readContacts(Uri.withAppendedPath(contacts, "many")))

        val pick = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        val result = RecordedResult()
        picker.second = result
        picker.startPickActivity(pick)
        assertEquals(listOf(listOf("success", emptyList<Any>())), result.calls)
        shadowOf(activity.packageManager).addResolveInfoForIntent(pick,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "contacts"; name = "Pick" } })
        picker.second = result
        picker.startPickActivity(pick)
        assertEquals(8342, shadowOf(activity).nextStartedActivityForResult.requestCode)
        assertEquals(1, result.calls.size)
        (RuntimeEnvironment.getActivityThread() as ActivityThread).instrumentation.addMonitor(
            object : Instrumentation.ActivityMonitor() { override fun onStartActivity(intent: Intent) = throw boom })
        picker.startPickActivity(pick)
        assertEquals(listOf("error", "PICK_FAILED", "boom", null), result.calls[1])
        assertNull(picker.second)
    }

    @Test
    fun emojiEditing() {
        val (edit1, edit2) = List(2) { h.a_2(app) }
        val watcher = Buildable(edit1).second
        Buildable(edit2)
        assertTrue(shadowOf(edit1).watchers.contains(watcher))
        val factory = android.widget.TextView::class.java.getDeclaredField("mEditableFactory").apply { isAccessible = true }
        assertTrue(y1.a_2.b != null && factory.get(edit1) === y1.a_2.b && factory.get(edit2) === y1.a_2.b)

        // vtable at 0 (size 10, field at vtable offset 8 -> 4), table at 10 pointing back to it, field value 7
        val table = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putShort(10).putShort(8).putShort(0).putShort(0).putShort(4).putInt(10).putShort(7)
        val metadata = w1.k_2(w1.MetadataItem(table, 10))
        val glyphs = Buildable(object : d0.w_2 {}, object : q3.a_2 {}, w1.d_2())
        w1.d_2.b.set(StringBuilder("old"))
        val has = glyphs.hasGlyph("x:)y", 1, 3, metadata)
        assertEquals(":)", w1.d_2.b.get().toString())
        assertEquals(if (has) 2 else 1, metadata.c)
        metadata.c = 3 - metadata.c
        assertEquals(!has, glyphs.hasGlyph("x:)y", 1, 3, metadata))

        val text = SpannableStringBuilder("ab:)c").apply { setSpan(w1.r_2(), 2, 4, 0) }
        fun delete(at: Int, forward: Boolean, meta: Int = 0): Boolean {
            Selection.setSelection(text, at)
            return Buildable.deleteSpanAtCursor(text, KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, meta), forward)
        }
        assertFalse(delete(4, true) || delete(2, false) || delete(1, false) || delete(4, false, KeyEvent.META_SHIFT_ON))
        assertTrue(delete(4, false))
        assertEquals("abc", text.toString())
    }

    @Test
    fun cameraOpensOnItsThreadAndSessionEventsReachEveryCallback() {
        shadowOf(app.getSystemService(CameraManager::class.java))
            .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        val opened = CountDownLatch(1)
        var thread = ""
        Buildable(q6.a_2(app), z.m_2()).openCamera("0", object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) { thread = Thread.currentThread().name; opened.countDown() }
            override fun onDisconnected(camera: CameraDevice) {}
            override fun onError(camera: CameraDevice, error: Int) {}
        })
        assertTrue(opened.await(5, TimeUnit.SECONDS))
        assertEquals("CameraThread", thread)
        assertTrue(ShadowTrace.getPreviousSections().contains("Camera 0#openCamera") && ShadowTrace.getCurrentSections().isEmpty())

        val session = t.r0_2()
        val heard = ArrayList<String>()
        fun callback(name: String) = object : CameraCaptureSession.StateCallback() {
            fun hear(s: CameraCaptureSession, event: String) { assertSame(session, s); heard += "$name $event" }
            override fun onConfigured(s: CameraCaptureSession) = hear(s, "configured")
            override fun onConfigureFailed(s: CameraCaptureSession) = hear(s, "failed")
            override fun onClosed(s: CameraCaptureSession) = hear(s, "closed")
        }
        val sessions = Buildable(session, p7.d_2(listOf(callback("1"), callback("2"))), 0, true)
        sessions.notifySessionConfigured("0")
        sessions.notifySessionConfigureFailed("0")
        sessions.notifySessionClosed("0")
        assertEquals(listOf("1 configured", "2 configured", "1 failed", "2 failed", "1 closed", "2 closed"), heard)
    }

    @Test
    fun processorNodesTakeOutputsUntilReleasedAndLogFailures() {
        val queued = ArrayList<Runnable>()
        val node = t0.c_2 { queued += it }
        val single = Buildable(t0.k_2(2), n6.q_2(node), 13, true)
        val outputs = List(5) { t0.m_2() }
        single.c(outputs[0])
        single.c(outputs[1])
        queued.removeAt(0).run()
        node.e.set(true)
        queued.removeAt(0).run()
        single.c(outputs[2])
        val dual = u0.e_2 { it.run() }
        val pair = Buildable(t0.k_2(5), e4.y1_2(null).apply { W = dual }, 3, true)
        pair.c(outputs[3])
        dual.g.set(true)
        pair.c(outputs[4])
        assertEquals(listOf(outputs[0]), node.outputs)
        assertEquals(listOf(outputs[3]), dual.outputs)
        assertEquals(listOf(false, true, true, false, true), outputs.map { it.closed })

        single.w(CancellationException())
        pair.w(boom)
        val (debug) = ShadowLog.getLogsForTag("SurfaceProcessorNode")
        assertEquals(listOf(Log.DEBUG, "Downstream VideoCapture failed to provide Surface.", null), listOf(debug.type, debug.msg, debug.throwable))
        val (warn) = ShadowLog.getLogsForTag("DualSurfaceProcessorNode")
        assertEquals(listOf(Log.WARN, "Downstream node failed to provide Surface. Target: IMAGE_CAPTURE|PREVIEW", boom), listOf(warn.type, warn.msg, warn.throwable))
    }

    @Test
    fun playServicesListenersFailTheFlaggedTasks() {
        val parent = Buildable(0)
        @Suppress("UNCHECKED_CAST") val tasks = parent.second as MutableMap<Any?, Any?>
        val (flagged, plain) = j4.k_2() to j4.k_2()
        tasks[flagged] = true
        tasks[plain] = false
        val status = Status(8, "internal")
        parent.notifyListeners(false, status)
        assertSame(status, (assertThrows(ExecutionException::class.java) { flagged.a.get() }.cause as app.plugins.e_2).status)
        assertFalse(plain.a.isDone)
        parent.notifyListeners(true, status)
        assertTrue(plain.a.isCompletedExceptionally)
        Buildable(flagged, parent, 0, true).onComplete(object : j4.j_2 {})
        assertEquals(setOf(plain), tasks.keys)
    }

    @Test
    fun flowOperators() = runBlocking {
        val up = l5.b_2().apply { L("a"); L("b") }
        val causes = ArrayList<Throwable?>()
        var kept: t7.h_2? = null
        val onEnd = object : s1.o_2 {
            override suspend fun d(collector: t7.h_2, cause: Throwable?) {
                causes += cause
                kept = collector
                if (cause == null) collector.emit("end") else throw IllegalStateException("cleanup")
            }
        }
        assertEquals(listOf("a", "b", "end"), Buildable(up, onEnd, 14, true).list())
        assertTrue(runCatching { kept!!.emit("late") }.isFailure)
        val failOnA = object : t7.h_2 { override suspend fun emit(value: Any?) { if (value == "a") throw boom } }
        val cleanup = runCatching { Buildable(up, onEnd, 14, true).q(failOnA) }.exceptionOrNull()!!
        assertEquals(listOf(null, boom), causes)
        assertEquals(listOf("cleanup", boom), listOf(cleanup.message, cleanup.suppressed.single()))

        val start = object : s1.m_2 { override suspend fun e(collector: t7.h_2) = collector.emit("start") }
        assertEquals(listOf("start", "a", "b"), Buildable(start, up, 15, true).list())

        val tenfoldUntil2: app.g0_2 = { if (it == 2) throw boom else it as Int * 10 }
        val handled = ArrayList<Throwable>()
        val handler = object : app.h0_2 {
            override suspend fun d(collector: t7.h_2, cause: Throwable?) { handled += cause!!; collector.emit("caught") }
        }
        assertEquals(listOf(10, "caught"), Buildable(Buildable(n6.x_2(1, 2, 3), tenfoldUntil2, 0, true), handler, 16, true).list())
        // A failure of the downstream is never caught, even when the upstream fails again while cleaning up.
        val rethrown = runCatching { Buildable(Buildable(up, onEnd, 14, true), handler, 16, true).q(failOnA) }.exceptionOrNull()
        assertEquals(listOf("cleanup", 1), listOf(rethrown?.message, handled.size))

        val below2: f7.p_2 = { (it as Int) < 2 }
        assertEquals(listOf(2, 3, 1), Buildable(n6.x_2(1, 2, 3, 1), below2).list())
        var pulled = 0
        val count: app.g0_2 = { pulled++; it }
        val untilTwo: s1.n_2 = { c, v -> c.emit(v); v != 2 }
        assertEquals(listOf(1, 2), Buildable(Buildable(n6.x_2(1, 2, 3), count, 0, true), untilTwo, 18, true).list())
        assertEquals(2, pulled)

        val state = i0.e_2().apply { c(true) }
        val messages = l5.b_2()
        Buildable(state, messages, 0, true).resetAndSend("m")
        assertEquals(listOf(false, null, listOf("m")), listOf(state.a, state.b, messages.list()))
    }
}
