/*
 * Drives MainActivity under Robolectric by sending method calls through its messenger, then checks
 * each RecordedResult's calls list, which holds one entry per reply, such as ["success", value],
 * ["error", code, message, details] or ["notImplemented"]. The contacts channel is exercised
 * through the SDK 37 system picker, the ACTION_PICK fallback, the permission dialog and the
 * settings shortcut. The share channel answers only once the chooser broadcast and the activity
 * result have both arrived. Scanner and key events pass through the main looper, and SDK_INT is
 * put back to 35 after every test.
 */
package com.digibiofi.digibiofi_mobile

import android.Manifest.permission.READ_CONTACTS
import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.ContactsContract
import android.view.KeyEvent
import dev.fluttercommunity.plus.share.SharePlusPendingIntent
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers
import plugins.Buildable

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit creates a new test object for each test method, so each test gets a fresh activity and
     * no pending pick or started intent carries over.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val shadow = shadowOf(activity)
    private val pick = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)

    /**
     * Replies may come long after the call returns, so callers keep the recorder and inspect its
     * calls after driving the activity further.
     */
    private fun call(channel: String, method: String, arguments: Any? = null) =
        f6.RecordedResult().also { activity.messenger.call(channel, method, arguments, it) }

    private fun pickContacts(arguments: Any? = null) = call(MainActivity.CONTACTS_CHANNEL, "pickContacts", arguments)

    /**
     * Without a resolver entry the package manager reports no handler for the intent, and the pick
     * path then answers at once instead of starting an activity.
     */
    private fun handles(intent: Intent) = shadowOf(activity.packageManager).addResolveInfoForIntent(
        intent, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "picker"; name = "Picker" } }
    )

    /**
     * Idling the main looper lets the click listener, and anything it posts, run before the test
     * asserts.
     */
    private fun click(button: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * SDK_INT is a static field patched by reflection, so without this reset a raised level would
     * leak into the next test.
     */
    @After
    fun resetSdk() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)

    @Test
    fun pickContactsLaunchesTheSystemPickerFromSdk37WithTheLimitHeldTo1To100() {
        // SDK 37 together with a handler for the picker action selects the system contact picker
        // instead of ACTION_PICK.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 37)
        handles(Intent("android.provider.action.PICK_CONTACTS"))
        // Each pair is (arguments, expected limit): no arguments gives 25, 0 is raised to 1 and
        // 500 is capped at 100.
        for ((arguments, limit) in listOf(null to 25, mapOf("selectionLimit" to 0) to 1, mapOf("selectionLimit" to 500) to 100)) {
            val result = pickContacts(arguments)
            // Reading the started intent removes it, so each iteration sees only its own launch.
            val started = shadow.nextStartedActivityForResult
            assertEquals(8342, started.requestCode)
            assertEquals(
                listOf(listOf("vnd.android.cursor.item/email_v2", "vnd.android.cursor.item/phone_v2"), true, limit),
                with(started.intent) {
                    listOf(
                        getStringArrayListExtra("android.provider.extra.PICK_CONTACTS_REQUESTED_DATA_FIELDS"),
                        getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false),
                        getIntExtra("android.provider.extra.PICK_CONTACTS_SELECTION_LIMIT", 0)
                    )
                }
            )
            // A cancelled pick answers success with an empty list rather than an error, and it
            // frees the picker for the next iteration.
            shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null)
            assertEquals(listOf(listOf("success", emptyList<Any?>())), result.calls)
        }
    }

    @Test
    fun pickContactsWithPermissionAnswersThePickedContactAndRefusesASecondPick() {
        // Because the permission is already granted, no dialog appears and the pick starts at
        // once.
        shadowOf(activity.application).grantPermissions(READ_CONTACTS)
        handles(pick)
        // The fake provider from BuildableTest serves the rows that the picked URI below resolves
        // to.
        Robolectric.setupContentProvider(plugins.Contacts::class.java, ContactsContract.AUTHORITY)
        val result = pickContacts()
        // The second call comes while the first is still pending and is refused at once, and the
        // first result stays unanswered.
        assertEquals(
            listOf(listOf("error", "ALREADY_PICKING", "A contact pick is already in progress.", null)),
            pickContacts().calls
        )
        val started = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, started.intent.action)
        // The segment "one" yields lookup key k1 and name Ann, and k1's data rows then give one
        // email and the two distinct phones.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.android.contacts/contacts/one")))
        val contact = mapOf("displayName" to "Ann", "emails" to listOf("a@x"), "phones" to listOf("1", "2"))
        assertEquals(listOf(listOf("success", listOf(contact))), result.calls)
        // The pending result is cleared once it has been answered, so a later pick is accepted.
        assertNull(activity.contactPicker.second)
    }

    @Test
    fun pickContactsWithoutPermissionAsksInADialogThatOnlyItsButtonsClose() {
        // The dialog cannot be cancelled, so only its buttons can settle the pending result.
        val cancelled = pickContacts()
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable)
        // The negative button answers the same way as a cancelled pick and frees the picker.
        click(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf(listOf("success", emptyList<Any?>())), cancelled.calls)
        assertNull(activity.contactPicker.second)

        val refused = pickContacts()
        click(DialogInterface.BUTTON_POSITIVE)
        val request = shadow.lastRequestedPermission
        assertEquals(listOf(READ_CONTACTS), request.requestedPermissions.toList())
        // Robolectric does not answer permission requests, so the denial is fed back by hand and
        // becomes a PERMISSION_DENIED error.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("PERMISSION_DENIED", refused.calls.single()[1])

        // ACTION_PICK gets a handler only now, so the grant below actually starts the picker, and
        // the earlier request code is reused for it.
        handles(pick)
        pickContacts()
        click(DialogInterface.BUTTON_POSITIVE)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(Intent.ACTION_PICK, shadow.nextStartedActivityForResult.intent.action)
    }

    @Test
    fun openAppSettingsOpensTheAppDetailsAndOtherMethodsAreNotImplemented() {
        // The reply is success with null, sent at once without waiting for the settings screen.
        assertEquals(listOf(listOf("success", null)), call(MainActivity.CONTACTS_CHANNEL, "openAppSettings").calls)
        val started = shadow.nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.action)
        assertEquals(Uri.fromParts("package", activity.packageName, null), started.data)
        // Methods on the contacts channel that it does not recognise answer notImplemented.
        assertEquals(listOf(listOf("notImplemented")), call(MainActivity.CONTACTS_CHANNEL, "other").calls)
    }

    @Test
    fun shareIsAnsweredWithTheChosenAppWhenTheShareComesBack() {
        val result = call("dev.fluttercommunity.plus/share", "share", mapOf("text" to "hi"))
        assertTrue(result.calls.isEmpty())
        val started = shadow.nextStartedActivityForResult
        val chosen = ComponentName("org.example", "org.example.Chosen")
        // The chooser broadcast records the chosen component before the activity result arrives,
        // and the reply is its flattened name.
        SharePlusPendingIntent().onReceive(activity, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, chosen))
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals(listOf(listOf("success", chosen.flattenToString())), result.calls)
        call("dev.fluttercommunity.plus/share", "share", mapOf("text" to "again"))
        // The first result still has exactly one reply, so a later share never answers a result
        // that was already answered.
        assertEquals(1, result.calls.size)
    }

    @Test
    fun scannerEventsReachTheListenerUntilItCancels() {
        val channel = "dev.steenbakker.mobile_scanner/scanner/event"
        val events = ArrayList<Any?>()
        activity.messenger.listen(channel) { events.add(it) }
        // The event handler is cast so that events can be posted to it directly, as the scanner
        // would post them.
        val scanner = activity.messenger.handlers[channel] as Buildable
        scanner.postToMainThread(mapOf("name" to "barcode"))
        // Posting only queues the event on the main looper, so nothing arrives until the looper is
        // idled.
        assertTrue(events.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        // After cancel, later posts are dropped even when the looper runs, so only "barcode" is
        // recorded.
        activity.messenger.cancel(channel)
        scanner.postToMainThread(mapOf("name" to "late"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(mapOf("name" to "barcode")), events)
    }

    @Test
    fun keyEventsGoToFlutterAndOnlyUnhandledOnesToTheActivity() {
        val sent = ArrayList<JSONObject>()
        // This fake key handler records each message and reports handled only for KEYCODE_A.
        activity.messenger.handlers["flutter/keyevent"] = { message: Any? ->
            sent.add(message as JSONObject)
            JSONObject().put("handled", message.getInt("keyCode") == KeyEvent.KEYCODE_A)
        }
        assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)))
        // Flutter does not handle B, so the activity's own dispatch runs, and here it returns
        // false.
        assertFalse(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B)))
        assertEquals(listOf("keydown" to KeyEvent.KEYCODE_A, "keyup" to KeyEvent.KEYCODE_B), sent.map { it.getString("type") to it.getInt("keyCode") })
    }
}
