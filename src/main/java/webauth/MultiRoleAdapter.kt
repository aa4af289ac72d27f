/*
 * Dispatches many unrelated interface calls through one adapter: the integer kind picks the role,
 * and each method casts target to the type that role expects, so a method called on the wrong kind
 * fails at that cast. Static helpers turn network capabilities into transport labels and prepare
 * file-picker intents with MIME types and an initial location. Instance methods forward camera
 * stream queries, settle method results and completers, launch browser intents, read picked files
 * into memory, send one-way binder messages and update an atomic node reference. The constructors
 * choose target from the kind or from the argument type, and target can still be replaced later,
 * as setDelegate does.
 */
package webauth

import android.content.Intent
import android.hardware.camera2.params.StreamConfigurationMap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.util.Log
import android.util.Size
import android.webkit.MimeTypeMap

import androidx.camera.camera2.compat.quirk.CloseCameraDeviceOnCameraGraphCloseQuirk
import androidx.camera.camera2.compat.quirk.SmallDisplaySizeQuirk

import auth.LaunchOptions

import base.IndexedAction
import base.ListenerOwner

import binding.ActivityHost

import bridge.MethodResultSink
import bridge.TabIntentBuilder

import callbacks.Completer
import callbacks.ResultCompleter

import camera.ResultHandle
import camera.ResultHolder

import capture.CaptureSettings

import collectors.SuspendContinuation

import com.it_nomads.fluttersecurestorage.ciphers.IntentHolder
import com.linusu.flutter_web_auth_2.AuthenticationManagementActivity

import app.plugins.PluginDispatcher

import embedding.HostActivityBinding

import app.ThrowHelper

import fileselector.ActivityResultListener
import fileselector.FileResponse
import fileselector.FileSelectorError
import fileselector.FileSelectorErrorCode
import fileselector.FileSelectorHost
import fileselector.FileSelectorParams
import fileselector.ResultForwarder

import flow.AtomicNodeRef
import flow.ChannelProvider
import flow.CoroutineScopeHolder
import flow.DispatchedValue

import flowsupport.CheckedCollector
import flowsupport.NullMarkers

import functional.Transform

import futures.ChainedFuture
import futures.CombinedFuture
import futures.FutureSink
import futures.FutureUtils
import futures.ListenableSource

import gmsclient.ServiceClient
import gmsclient.ServiceProxy

import handlers.ActivityResultCallback

import inject.ResultSupplier

import io.flutter.view.ViewHolder

import java.io.DataInputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.coroutineContext

import lang.LazyValue

import messages.OutgoingMessage

import parcel.ParcelCodec

import pending.PendingResult

import plugin.PluginBinding

import quirks.CameraQuirks
import quirks.CameraSettings

import scheduling.TaskScheduler

import state.EmptyNode
import state.FlowSource
import state.NodeValue
import state.SentinelNode
import state.ValueNode
import state.VersionedNode

import taskapi.TaskSource

import tasks.CompletionHandler

/**
 * Shared implementation of several unrelated roles; [kind] selects the role and [target]
 * holds the object that role works on.
 */
class MultiRoleAdapter(
    @JvmField val kind: Int,
    @JvmField var target: Any?
) : Buildable, CustomTabsConfigurable, ResultSupplier, FileSelectorHost, ResultCompleter,
    ListenableSource, FutureSink, ActivityResultCallback, PluginBinding, ViewHolder,
    ChannelProvider, CompletionHandler, ResultHolder, FlowSource {

    /**
     * Picks target from the kind alone. Kinds 14 and 15 look up a camera quirk by its class, and
     * the lookup may give null when that quirk is absent. Kind 19 gets a counter starting at zero,
     * kind 21 gets a dispatched value seeded with the sentinel node, and any other kind starts
     * with a null target.
     */
    constructor(kind: Int) : this(kind, when (kind) {
        14 -> {
            CameraQuirks.cached
            CameraQuirks.all().get(CloseCameraDeviceOnCameraGraphCloseQuirk::class.java) as CloseCameraDeviceOnCameraGraphCloseQuirk?
        }
        15 -> {
            CameraQuirks.cached
            CameraQuirks.all().get(SmallDisplaySizeQuirk::class.java) as SmallDisplaySizeQuirk?
        }
        19 -> AtomicInteger(0)
        21 -> DispatchedValue.create(SentinelNode.INSTANCE)
        else -> null
    })

    /**
     * The secondary constructors fix the kind that matches their argument type, so callers never
     * pass the number themselves; for example, a Boolean gives kind 26 wrapping a new
     * AtomicBoolean with that value.
     */
    constructor(handle: ResultHandle) : this(25, handle)
    constructor(initial: Boolean) : this(26, AtomicBoolean(initial))
    constructor(owner: ListenerOwner) : this(3, CopyOnWriteArrayList<Any>()) {
        HashMap<Any?, Any?>()
    }
    constructor(settings: CameraSettings, scheduler: TaskScheduler, capture: CaptureSettings) : this(16, settings) {
        val action = IndexedAction(9, this)
        LazyValue(action)
    }
    /**
     * Kind 23 keeps a suspending block, which collect later runs against a checked collector.
     */
    constructor(block: suspend (CheckedCollector) -> Unit) : this(23, block)

    companion object {
        @JvmStatic
        fun getNetworkTypes(capabilities: NetworkCapabilities?): ArrayList<String> {
            // A new list is built on every call, so callers may change the returned list without
            // affecting later calls.
            val types = ArrayList<String>()
            // With a null or non-internet network, the result is exactly ["none"] and no transport
            // is checked.
            if (capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                types += "none"
                return types
            }
            // Transports are not exclusive, so the list can hold several entries in this fixed
            // order. For example, a VPN over Wi-Fi gives ["wifi", "vpn"]. Wi-Fi Aware is reported as
            // "wifi".
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) types += "wifi"
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) types += "ethernet"
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) types += "vpn"
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) types += "mobile"
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) types += "bluetooth"
            // Reached with an empty list only when none of the listed transports matched; internet
            // capability was already confirmed above, so such a network reports ["other"].
            if (types.isEmpty() && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) types += "other"
            if (types.isEmpty()) types += "none"
            return types
        }

        // The delegate may be set only once.
        @JvmStatic
        fun setDelegate(adapter: MultiRoleAdapter, delegate: ResultSupplier?) {
            // A second call throws IllegalStateException and leaves the first delegate in place.
            // So does any call after a constructor gave target a non-null value.
            if (adapter.target != null) {
                throw IllegalStateException()
            }
            adapter.target = delegate
        }

        @JvmStatic
        fun applyMimeTypes(intent: Intent, params: FileSelectorParams) {
            // Merges the explicit MIME types with those mapped from the extensions, and the set
            // removes duplicates. With no types the picker accepts anything, and with exactly one
            // that type is set directly. With several, the type becomes the wildcard and the
            // choices go in the MIME types extra; for example, two extensions that map to
            // different known types take this last branch.
            val types = HashSet<String>()
            types.addAll(params.mimeTypes)
            val extensions = params.extensions
            val extensionTypes: List<String> = if (extensions.isEmpty()) {
                Collections.emptyList()
            } else {
                val mimeTypeMap = MimeTypeMap.getSingleton()
                val found = HashSet<String>()
                for (extension in extensions) {
                    // Extensions the platform map does not know are logged and skipped, so one
                    // unknown extension does not stop the others from being used.
                    val mimeType = mimeTypeMap.getMimeTypeFromExtension(extension)
                    if (mimeType != null) {
                        found.add(mimeType)
                        continue
                    }
                    Log.w("FileSelectorApiImpl", "Extension not supported: $extension")
                }
                ArrayList(found)
            }
            types.addAll(extensionTypes)
            if (types.isEmpty()) {
                intent.setType("*/*")
                return
            }
            if (types.size == 1) {
                intent.setType(types.iterator().next())
                return
            }
            intent.setType("*/*")
            intent.putExtra("android.intent.extra.MIME_TYPES", types.toTypedArray())
        }

        @JvmStatic
        fun setInitialUri(intent: Intent, uri: String?) {
            // The initial-location extra is added only on Android O and later and only for a
            // non-null string; otherwise the intent is left unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && uri != null) {
                intent.putExtra("android.provider.extra.INITIAL_URI", Uri.parse(uri))
            }
        }
    }

    /**
     * A null target gives null. A NullPointerException or IllegalArgumentException thrown while
     * reading the map is logged and also turned into null, so callers must treat null as no known
     * formats.
     */
    fun getOutputFormats(): Array<Int>? {
        return try {
            (target as StreamConfigurationMap?)?.outputFormats?.map { it }?.toTypedArray()
        } catch (e: NullPointerException) {
            CameraLogger.warn("StreamConfigurationMapCompatBaseImpl", "Failed to get output formats from StreamConfigurationMap", e)
            null
        } catch (e: IllegalArgumentException) {
            CameraLogger.warn("StreamConfigurationMapCompatBaseImpl", "Failed to get output formats from StreamConfigurationMap", e)
            null
        }
    }

    fun getOutputMinFrameDuration(format: Int, size: Size): Long {
        // A null target gives 0 instead of throwing.
        return (target as StreamConfigurationMap?)?.getOutputMinFrameDuration(format, size) ?: 0L
    }

    fun getOutputSizes(format: Int): Array<out Size>? {
        return (target as StreamConfigurationMap?)?.getOutputSizes(format)
    }

    /**
     * Maps a permission outcome onto the method result. Null means granted and reports true, and
     * the denied code reports false. The pending code becomes an error because only one request
     * can run at a time, and any other string becomes a generic error. Each call reaches exactly
     * one of success or error.
     */
    fun reportPermissionError(message: String?) {
        val result = target as MethodResultSink
        when {
            message == null -> result.success(true)
            message == "MOBILE_SCANNER_CAMERA_PERMISSION_DENIED" -> result.success(false)
            message == "MOBILE_SCANNER_CAMERA_PERMISSION_REQUEST_PENDING" ->
                result.error(
                    "MOBILE_SCANNER_CAMERA_PERMISSION_REQUEST_PENDING",
                    "Another request is ongoing and multiple requests cannot be handled at once.",
                    null
                )
            else -> result.error("MOBILE_SCANNER_GENERIC_ERROR", "An unknown error occurred.", null)
        }
    }

    @Throws(Exception::class)
    fun startActivityForFile(intent: Intent, requestCode: Int, listener: ActivityResultListener) {
        // A null target throws before anything is registered. Otherwise a forwarder for this
        // request code is added to the host's result listeners before the activity starts, so the
        // listener is already in place when the result is delivered.
        val activity = target as ActivityHost? ?: throw Exception("No activity is available.")
        val forwarder = ResultForwarder(this, requestCode, listener)
        (activity as HostActivityBinding).resultListeners.add(forwarder)
        (target as HostActivityBinding).activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Reads the display name and size from the first row of a content query, then loads the whole
     * file into a byte array of that size. It returns null in several cases: there is no activity,
     * the query gives no size, reading fails, or the path lookup throws an IO or security error.
     */
    fun queryFileInfo(uri: Uri): FileResponse? {
        val activity = target as ActivityHost?
        if (activity == null) {
            Log.d("FileSelectorApiImpl", "Activity is not available.")
            return null
        }
        val resolver = (activity as HostActivityBinding).activity.getContentResolver()
        var fileName: String? = null
        var fileSize: Int? = null
        resolver.query(uri, null, null, null, null, null)?.use {
            if (it.moveToFirst()) {
                // A missing name column leaves the name null instead of failing.
                fileName = it.getColumnIndex("_display_name").takeIf { idx -> idx >= 0 }?.let(it::getString)
                fileSize = it.getColumnIndex("_size").takeIf { idx -> !it.isNull(idx) }?.let(it::getInt)
            }
        }
        // Without a size, the file is not opened at all.
        val size = fileSize ?: return null
        val bytes = ByteArray(size)
        try {
            // readFully throws EOFException, which is an IOException, if the stream ends before
            // size bytes; that case is logged and the method returns null.
            resolver.openInputStream(uri).use { DataInputStream(it).readFully(bytes) }
        } catch (e: IOException) {
            Log.w("FileSelectorApiImpl", e.toString())
            return null
        }
        var error: FileSelectorError? = null
        val id: String? = try {
            FileUriResolver.resolvePath((target as HostActivityBinding).activity, uri)
        } catch (e: IOException) {
            null
        } catch (e: SecurityException) {
            null
        } catch (e: IllegalArgumentException) {
            // An illegal argument during the path lookup still produces a response, but it carries
            // the placeholder id and the recorded error instead of a real path.
            error = FileSelectorError(FileSelectorErrorCode.ILLEGAL_ARGUMENT_EXCEPTION, e.message ?: "")
            "FILE_SELECTOR_EXCEPTION"
        }
        if (id != null) {
            return FileResponse(id, resolver.getType(uri), fileName, size, bytes, error)
        }
        return null
    }

    fun pushValue(value: NodeValue) {
        // A compare-and-set loop. It reads the current node, decides the replacement, and retries
        // until updateState succeeds against that same read, so a concurrent change makes it
        // decide again. Empty or sentinel nodes are replaced outright. A versioned node is
        // replaced only by a strictly newer version, so current version 3 and incoming version 3
        // keeps the current node. A plain value node is never replaced.
        val ref = target as AtomicNodeRef
        while (true) {
            val current = ref.current() as NodeValue?
            val updated: NodeValue? = when {
                current is EmptyNode || current == SentinelNode.INSTANCE -> value
                current is VersionedNode -> if (value.version > current.version) value else current
                current is ValueNode -> current
                else -> {
                    ThrowHelper.throwNoWhenBranch()
                    return
                }
            }
            // The same marker object stands in for null on both sides of the comparison, so a null
            // state can still be matched and swapped.
            if (ref.updateState(current ?: NullMarkers.NULL, updated ?: NullMarkers.NULL)) break
        }
    }

    override fun onCall(call: IntentHolder, result: MethodResultSink) {
        // Only the "check" call is handled. It queries the wrapped adapter's connectivity manager
        // for the active network's capabilities and returns the labels from getNetworkTypes, so
        // null capabilities give ["none"]. Every other call reports not implemented.
        if ("check" == call.payload as String?) {
            val inner = target as MultiRoleAdapter
            val cm = inner.target as ConnectivityManager
            result.success(getNetworkTypes(cm.getNetworkCapabilities(cm.activeNetwork)))
        } else {
            result.notImplemented()
        }
    }

    override fun launchWithBrowser(
        activity: AuthenticationManagementActivity,
        options: LaunchOptions,
        uri: Uri,
        callbackScheme: String,
        browserPackage: String
    ) {
        // Sets the URI and the chosen browser package on the stored intent in place, then starts
        // it with the stored options bundle. Because the intent is shared, later launches through
        // the same holder still carry this package.
        val holder = target as IntentHolder
        val intent = holder.payload as Intent
        intent.data = uri
        intent.`package` = browserPackage
        activity.startActivity(intent, holder.options as Bundle?)
    }

    /**
     * Kind 5 binds the completer to a chained future, and every other kind binds it to a combined
     * future. Each refuses a second completer through checkState, so a result can be attached only
     * once. The return value is a descriptive string, not the future itself.
     */
    override fun attachCompleter(completer: Completer): Any {
        return when (kind) {
            5 -> {
                val chain = target as ChainedFuture
                Preconditions.checkState("The result can only set once!", chain.completer == null)
                chain.completer = completer
                "FutureChain[$chain]"
            }
            else -> {
                val list = target as CombinedFuture
                Preconditions.checkState("The result can only set once!", list.resultCompleter == null)
                list.resultCompleter = completer
                "ListFuture[$this]"
            }
        }
    }

    override fun dataFlow(): ChannelProvider = (target as FlowSource).dataFlow()

    /**
     * Reads the current node without changing it, unlike pushValue.
     */
    fun getFirstElement(): NodeValue? = (target as AtomicNodeRef).current() as NodeValue?

    override fun accept(client: Any?, source: Any?) {
        // Writes the interface token and the encoded message into a pooled parcel and sends it as
        // a one-way binder call. The task is completed with null as soon as the send returns,
        // without waiting for the remote side to handle it.
        val serviceClient = client as ServiceClient
        val taskSource = source as TaskSource
        val proxy = serviceClient.getService() as ServiceProxy
        val message = target as OutgoingMessage
        val data = Parcel.obtain()
        data.writeInterfaceToken(proxy.descriptor)
        ParcelCodec.write(data, message)
        try {
            // FLAG_ONEWAY needs no reply parcel. The parcel is recycled even if transact throws.
            proxy.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }
        taskSource.complete(null)
    }

    override fun apply(input: Any?): PendingResult {
        // Runs the stored transform right away on the calling thread and wraps its result as a
        // pending result.
        return FutureUtils.wrap((target as Transform).apply(input))
    }

    /**
     * Each build returns a new kind-0 adapter around a product newly created by the builder.
     */
    override fun build(): Buildable = MultiRoleAdapter(0, (target as TabIntentBuilder).create())

    override fun onSuccess(value: Any?) {
        val completer = target as Completer
        // If set throws, the same completer receives that exception instead, so a failure while
        // setting is not lost.
        try {
            completer.set(value)
        } catch (t: Throwable) {
            completer.setException(t)
        }
    }

    override fun get(): Any {
        // A null target means no delegate was ever set, and the call throws IllegalStateException.
        val supplier = target as ResultSupplier? ?: throw IllegalStateException()
        return supplier.get()
    }

    override fun getIntent(): Intent = (target as IntentHolder).payload as Intent

    override suspend fun collect(collector: CoroutineScopeHolder) {
        // Kind 20 hands collection to the dispatcher and returns. Every other kind runs the stored
        // block with a collector bound to the current coroutine context. The collector is released
        // in finally, so it is released even when the block throws or is cancelled.
        when (kind) {
            20 -> {
                (target as PluginDispatcher).collect(SuspendContinuation(collector, 2))
                return
            }
        }
        val checked = CheckedCollector(collector, coroutineContext)
        try {
            @Suppress("UNCHECKED_CAST")
            (target as suspend (CheckedCollector) -> Unit).invoke(checked)
        } finally {
            checked.release()
        }
    }

    override fun enableEphemeralBrowsing(): CustomTabsConfigurable {
        ((target as TabIntentBuilder).intent as Intent).putExtra("androidx.browser.customtabs.extra.ENABLE_EPHEMERAL_BROWSING", true)
        return this
    }

    override fun handle(): ResultHandle = target as ResultHandle

    /**
     * Works like launchWithBrowser but does not touch the intent's package, so a package set by an
     * earlier launchWithBrowser on the same holder stays in effect.
     */
    override fun launch(activity: AuthenticationManagementActivity, options: LaunchOptions, uri: Uri, callbackScheme: String) {
        val holder = target as IntentHolder
        val intent = holder.payload as Intent
        intent.data = uri
        activity.startActivity(intent, holder.options as Bundle?)
    }

    /**
     * The failure counterpart of onSuccess: the error goes straight to the completer.
     */
    override fun onFailure(error: Throwable) {
        (target as Completer).setException(error)
    }

    override suspend fun submit(transform: suspend (Any?) -> Any?): Any? {
        // Forwards the transform to the wrapped flow source inside a new suspending lambda, so the
        // source receives a different function object than the caller passed.
        return (target as FlowSource).submit { transform(it) }
    }
}
