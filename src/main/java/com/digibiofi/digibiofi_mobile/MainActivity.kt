/*
 * Registers the contacts, share and connectivity handlers on one messenger in onCreate. Calls that
 * wait on another activity or a permission park their result: the share's in the
 * ShareSuccessManager, the contacts pick's in contactPicker.second. The result callbacks clear
 * that slot before answering, so each waiting call is answered once. Key events reach Flutter
 * through keyResponder before the activity handles them itself.
 */
package com.digibiofi.digibiofi_mobile

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.view.KeyEvent
import app.MultiTypeCallbackAdapter
import dev.fluttercommunity.plus.share.SharePlusPendingIntent
import e4.Share
import g6.MethodCallHandler
import plugins.Buildable
import webauth.MultiRoleAdapter

/**
 * The app's activity. It creates the plug-ins' handlers, registers them on the Flutter messenger,
 * and answers the pending calls when the activities and permissions it asked for come back.
 */
class MainActivity : Activity() {
    @JvmField
    val messenger = g6.BinaryMessenger()

    @JvmField
    val contactPicker = Buildable(this)

    private val share = q5.ShareSuccessManager()
    private val keyResponder = Buildable(f6.KeyEventChannel(messenger))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contacts = MultiTypeCallbackAdapter(1, this)
        messenger.handlers[CONTACTS_CHANNEL] = MethodCallHandler { call, result -> contacts.onMethodCall(call, result) }
        messenger.handlers["dev.fluttercommunity.plus/share"] = Buildable(Share(this), share)
        val connectivity = MultiRoleAdapter(1, MultiRoleAdapter(2, getSystemService(ConnectivityManager::class.java)))
        messenger.handlers["dev.fluttercommunity.plus/connectivity"] = MethodCallHandler { call, result -> connectivity.onCall(call, result) }
        Buildable(messenger)
    }

    /** Key events go to Flutter first; one that Flutter did not handle gets the activity's own handling. */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // A new callback per event, so one event's answer cannot carry into the next.
        val callback = i0.KeyEventHandledCallback()
        keyResponder.handleEvent(event, callback)
        // Only an answer of true skips the activity's own handling; with no answer yet, handled is
        // still null.
        return callback.handled == true || super.dispatchKeyEvent(event)
    }

    @Deprecated("Deprecated in Android")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == Share.SHARE_REQUEST) {
            val result = share.pendingResult
            share.pendingResult = null
            share.isReady.set(true)
            result?.success(SharePlusPendingIntent.result)
            return
        }
        val result = contactPicker.second as f6.MethodResult?
        if (requestCode != 8342 || result == null) return
        contactPicker.second = null
        val uri = data?.data
        result.success(
            when {
                // A cancelled pick, or one without a URI, answers an empty list, not an error.
                resultCode != RESULT_OK || uri == null -> emptyList<Any?>()
                // API level 37 and up reads the picked URI with readContacts; lower levels use
                // readContact.
                Build.VERSION.SDK_INT >= 37 -> contactPicker.readContacts(uri)
                else -> contactPicker.readContact(uri)
            }
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != 8342) return
        // An empty grantResults, as Android sends when the request is interrupted, counts as a
        // denial.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            contactPicker.startPickActivity(Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI))
            return
        }
        val result = contactPicker.second as f6.MethodResult?
        contactPicker.second = null
        // A denial answers with error code PERMISSION_DENIED, unlike a cancelled pick, which
        // answers an empty list.
        result?.error("PERMISSION_DENIED", "Permission to read contacts was denied.", null)
    }

    companion object {
        const val CONTACTS_CHANNEL = "contacts"
    }
}
