/*
 * Tests MultiRoleAdapter, whose role is picked by a leading integer kind or by its argument types.
 * Its roles include a connectivity check, file selection helpers, a custom tab builder, a scanner
 * permission reporter, a stream configuration wrapper, future and delegate glue, a state holder,
 * flow collection and a binder call. Each test drives one role through Robolectric shadows, a fake
 * file provider or RecordedResult call lists. blocking runs suspend blocks on the calling thread
 * for roles whose code never truly suspends.
 */
package webauth

import android.app.Activity
import android.content.*
import android.database.MatrixCursor
import android.graphics.ImageFormat.*
import android.net.*
import android.os.*
import android.util.*
import app.plugins.PluginDispatcher
import auth.LaunchOptions
import bridge.TabIntentBuilder
import camera.ResultHandle
import com.digibiofi.digibiofi_mobile.MainActivity
import com.it_nomads.fluttersecurestorage.ciphers.*
import com.linusu.flutter_web_auth_2.AuthenticationManagementActivity
import embedding.HostActivityBinding
import f6.RecordedResult
import fileselector.FileSelectorParams
import flow.*
import flowsupport.CheckedCollector
import functional.Transform
import futures.*
import gmsclient.ServiceClient
import inject.ResultSupplier
import messages.OutgoingMessage
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers.setField
import state.*
import taskapi.TaskSource
import java.io.*
import kotlin.coroutines.*

@RunWith(RobolectricTestRunner::class)
class MultiRoleAdapterTest {
    // The result is read as soon as startCoroutine returns, so a block that suspends leaves it
    // null and the !! throws.
    private fun <T> blocking(block: suspend () -> T): T {
        var result: Result<T>? = null
        block.startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
        return result!!.getOrThrow()
    }

    // A plain Activity serves as host where MainActivity's own setup is not needed.
    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun connectivity() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val cm = activity.getSystemService(ConnectivityManager::class.java)!!
        // 12 is added as a capability and every other number as a transport, and the helper
        // returns the last element of the single reply.
        fun call(method: String, vararg caps: Int) = RecordedResult().also {
            val c = ShadowNetworkCapabilities.newInstance()
            caps.forEach { n -> if (n == 12) shadowOf(c).addCapability(n) else shadowOf(c).addTransportType(n) }
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, c)
            activity.messenger.call("dev.fluttercommunity.plus/connectivity", method, null, it)
        }.calls.single().last()
        assertEquals(listOf("wifi"), call("check", 12, 1))
        // The answer lists one name per recognised transport, "other" when 12 is present but no
        // transport is mapped, and "none" when 12 is absent.
        assertEquals(listOf("wifi", "vpn", "mobile"), call("check", 12, 0, 4, 5))
        assertEquals(listOf("other"), call("check", 12, 6))
        assertEquals(listOf("none"), call("check", 1))
        assertEquals("notImplemented", call("listen", 12, 1))
    }

    @Test
    fun fileSelection() {
        fun pick(vararg types: String, ext: String? = null) =
            Intent().also { MultiRoleAdapter.applyMimeTypes(it, FileSelectorParams(types.toList(), listOfNotNull(ext))) }
        // An unknown extension is logged and ignored, leaving the single MIME type.
        assertEquals("image/png", pick("image/png", ext = "zzq").type)
        assertEquals("Extension not supported: zzq", ShadowLog.getLogsForTag("FileSelectorApiImpl").single().msg)
        val several = pick("image/png", ext = "pdf")
        assertEquals("*/*", several.type)
        assertEquals(setOf("image/png", "application/pdf"), several.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toSet())
        assertEquals("*/*", pick().type)
        val start = Intent("pick").also { MultiRoleAdapter.setInitialUri(it, "content://a") }
        assertEquals(Uri.parse("content://a"), start.getParcelableExtra("android.provider.extra.INITIAL_URI", Uri::class.java))

        val activity = activity()
        val binding = HostActivityBinding(activity)
        val heard = ArrayList<Int>()
        MultiRoleAdapter(6, binding).startActivityForFile(start, 221) { code, result, _ -> heard += listOf(code, result); true }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(listOf("pick", 221), listOf(started.intent.action, started.requestCode))
        // Listeners are iterated over a copy because the handling listener removes itself. Code 7
        // is ignored, and 221 reaches the callback and leaves no listener behind.
        for (code in listOf(7, 221)) binding.resultListeners.toList().forEach { it.onActivityResult(code, -1, null) }
        assertEquals(listOf(221, -1, 0), heard + binding.resultListeners.size)
        // Without a binding, startActivityForFile throws instead of starting anything.
        val error = assertThrows(Exception::class.java) { MultiRoleAdapter(6, null).startActivityForFile(start, 1) { _, _, _ -> true } }
        assertEquals("No activity is available.", error.message)
    }

    class Files : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf("_display_name", "_size")).apply { addRow(arrayOf(uri.lastPathSegment, uri.getQueryParameter("size"))) }
        override fun getType(uri: Uri) = "text/plain"
        override fun openFile(uri: Uri, mode: String) =
            object : ParcelFileDescriptor(open(File(context!!.cacheDir, "f").apply { writeText("hello") }, MODE_READ_ONLY)) {
                override fun close() {} // the stream closed the file; Robolectric can't close it again on Java 17
            }
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test
    fun fileInfo() {
        Robolectric.setupContentProvider(Files::class.java, "files")
        val activity = activity()
        fun info(query: String, adapter: MultiRoleAdapter = MultiRoleAdapter(6, HostActivityBinding(activity))) =
            adapter.queryFileInfo(Uri.parse("content://files/a.txt$query"))
        // The declared size of 5 matches the five bytes of "hello".
        val file = info("?size=5")!!
        assertEquals(listOf("a.txt", 5, "hello", "text/plain"), listOf(file.name, file.size, String(file.bytes), file.mimeType))
        // The content is copied into a file under the host's cache directory.
        assertTrue(file.path.startsWith(activity.cacheDir.path))
        assertEquals("hello", File(file.path).readText())
        // The result is null when no size is given, when the declared size is 9 against the
        // five-byte file, and when there is no activity binding.
        assertEquals(listOf(null, null, null), listOf(info(""), info("?size=9"), info("?size=5", MultiRoleAdapter(6, null))))
    }

    @Test
    fun webSignIn() {
        val builder = MultiRoleAdapter(4, TabIntentBuilder())
        // enableEphemeralBrowsing returns the same builder so that calls can be chained, and build
        // yields a tab of kind 0 with the ephemeral extra set.
        assertSame(builder, builder.enableEphemeralBrowsing())
        val tab = builder.build() as MultiRoleAdapter
        assertEquals(0, tab.kind)
        assertTrue(tab.getIntent().getBooleanExtra("androidx.browser.customtabs.extra.ENABLE_EPHEMERAL_BROWSING", false))
        // The activity is built but not set up, which is enough for starting activities.
        val activity = Robolectric.buildActivity(AuthenticationManagementActivity::class.java).get()
        val uri = Uri.parse("https://example.com/auth")
        tab.launch(activity, LaunchOptions(), uri, "app")
        // launchWithBrowser also sets the given package on the tab's intent.
        tab.launchWithBrowser(activity, LaunchOptions(), uri, "app", "com.android.chrome")
        assertEquals("com.android.chrome", tab.getIntent().`package`)
        val options = (tab.target as IntentHolder).options!!
        repeat(2) {
            val started = shadowOf(activity).nextStartedActivityForResult
            // Both launches start ACTION_VIEW on the URI, each with the tab's same options bundle.
            assertEquals(listOf(Intent.ACTION_VIEW, uri, options), listOf(started.intent.action, started.intent.data, started.options))
        }
    }

    @Test
    fun scannerPermission() {
        val result = RecordedResult()
        val pending = "MOBILE_SCANNER_CAMERA_PERMISSION_REQUEST_PENDING"
        // null answers success true, the denied code answers success false, the pending code
        // answers an error with that code, and any other code answers the generic error.
        listOf(null, "MOBILE_SCANNER_CAMERA_PERMISSION_DENIED", pending, "x").forEach(MultiRoleAdapter(7, result)::reportPermissionError)
        assertEquals(listOf(listOf("success", true), listOf("success", false),
            listOf("error", pending, "Another request is ongoing and multiple requests cannot be handled at once.", null),
            listOf("error", "MOBILE_SCANNER_GENERIC_ERROR", "An unknown error occurred.", null)), result.calls)
    }

    @Test
    fun streamConfiguration() {
        val size = Size(640, 480)
        val map = StreamConfigurationMapBuilder.newBuilder().addOutputSize(YUV_420_888, size).build()
        val adapter = MultiRoleAdapter(8, map)
        assertTrue(YUV_420_888 in adapter.getOutputFormats()!!)
        assertEquals(listOf(size), adapter.getOutputSizes(YUV_420_888)!!.toList())
        assertEquals(0L, adapter.getOutputMinFrameDuration(YUV_420_888, size))
        // Without a map, formats and sizes are null and the frame duration is 0.
        val none = MultiRoleAdapter(8, null)
        assertEquals(listOf(null, null, 0L), listOf(none.getOutputFormats(), none.getOutputSizes(1), none.getOutputMinFrameDuration(1, size)))
        for (thrown in listOf(SparseIntArray().apply { put(JPEG, 1) }, null)) { // IllegalArgumentException, then NPE
            // Replacing the private field makes the platform call throw, and each throw is logged
            // and turned into null, which gives two log entries.
            setField(map, "mAllOutputFormats", thrown)
            assertNull(adapter.getOutputFormats())
        }
        assertEquals(2, ShadowLog.getLogsForTag("StreamConfigurationMapCompatBaseImpl").size)
    }

    @Test
    fun futures() {
        val done = FutureCompleter()
        val chain = ChainedFuture()
        val list = CombinedFuture()
        for ((adapter, read) in listOf(MultiRoleAdapter(5, chain) to { chain.completer }, MultiRoleAdapter(17, list) to { list.resultCompleter })) {
            // Each future accepts one completer only, so a second attach throws
            // IllegalStateException.
            adapter.attachCompleter(done)
            assertSame(done, read())
            assertThrows(IllegalStateException::class.java) { adapter.attachCompleter(done) }
        }
        val failed = FutureCompleter()
        MultiRoleAdapter(9, done).onSuccess("v")
        MultiRoleAdapter(9, failed).onFailure(IOException())
        assertEquals(listOf("v", true), listOf(done.get(), failed.isCompletedExceptionally))
        // Kind 10 applies the transform and returns an already completed future: 2 becomes 3.
        assertEquals(3, MultiRoleAdapter(10, Transform { it as Int + 1 }).apply(2).getNow(null))
        val delegating = MultiRoleAdapter(11, null)
        // get throws until a supplier is set, and setting the delegate again, even to null,
        // throws.
        assertThrows(IllegalStateException::class.java) { delegating.get() }
        MultiRoleAdapter.setDelegate(delegating, ResultSupplier { "r" })
        assertEquals("r", delegating.get())
        assertThrows(IllegalStateException::class.java) { MultiRoleAdapter.setDelegate(delegating, null) }
    }

    @Test
    fun stateAndFlows() {
        val state = MultiRoleAdapter(21)
        // Without a node, the head is the sentinel.
        assertSame(SentinelNode.INSTANCE, state.getFirstElement())
        val v3 = VersionedNode(3)
        val last = ValueNode(4)
        val empty = MultiRoleAdapter(21, DispatchedValue.create(EmptyNode))
        // The first VersionedNode(3) becomes the head. A second one with the same version does not
        // replace it, and the empty holder takes v3.
        for ((adapter, node) in listOf(state to v3, state to VersionedNode(3), empty to v3)) adapter.pushValue(node)
        assertEquals(listOf(v3, v3), listOf(state.getFirstElement(), empty.getFirstElement()))
        // A ValueNode replaces the versioned head, and the later VersionedNode(9) does not
        // displace it.
        for (node in listOf(last, VersionedNode(9))) state.pushValue(node)
        assertSame(last, state.getFirstElement())

        val got = ArrayList<Any?>()
        val collector = object : CoroutineScopeHolder { override suspend fun emit(value: Any?) { got += value } }
        blocking { MultiRoleAdapter(20, PluginDispatcher(1, 2)).collect(collector) }
        var checked: CheckedCollector? = null
        // The block emits 3 through a checked collector and then fails. After the failure that
        // collector refuses emits with IllegalStateException.
        val block = MultiRoleAdapter { checked = it; it.emit(3); throw IOException() }
        assertThrows(IOException::class.java) { blocking { block.collect(collector) } }
        assertThrows(IllegalStateException::class.java) { blocking { checked!!.emit(4) } }
        assertEquals(listOf(1, 2, 3), got)

        val flows = MultiRoleAdapter(13, object : FlowSource {
            override fun dataFlow(): ChannelProvider = block
            override suspend fun submit(transform: suspend (Any?) -> Any?) = transform(20)
        })
        assertSame(block, flows.dataFlow())
        // submit hands its transform to the source, which applies it to 20, giving 21.
        assertEquals(21, blocking { flows.submit { it as Int + 1 } })
        val handle = object : ResultHandle {}
        assertSame(handle, MultiRoleAdapter(handle).handle())
    }

    @Test
    fun serviceCall() {
        val arrived = ArrayList<Any?>()
        val remote = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface("svc.IRemote")
                arrived.addAll(listOf(code, flags, data.readString()))
                // The first transaction returns normally, and the second one throws once arrived
                // holds more than three entries.
                if (arrived.size > 3) throw RemoteException()
                return true
            }
        }
        // Each accept sends "hi" under the interface token as transaction 1 with flags 1.
        val call = MultiRoleAdapter(12, OutgoingMessage("hi"))
        val tasks = listOf(TaskSource(), TaskSource())
        call.accept(ServiceClient(remote, "svc.IRemote"), tasks[0])
        assertThrows(RemoteException::class.java) { call.accept(ServiceClient(remote, "svc.IRemote"), tasks[1]) }
        assertEquals(listOf(1, 1, "hi", 1, 1, "hi"), arrived)
        // The task is completed only when the transaction succeeds, and a RemoteException
        // propagates and leaves the second task pending.
        assertEquals(listOf(true, false), tasks.map { it.isDone })
    }
}
