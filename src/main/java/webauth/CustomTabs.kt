/*
 * Declares interfaces for building a custom tab and launching its intent from the auth activity,
 * either through the default handler or a named browser package. The configurer's
 * ephemeral-browsing switch returns itself for chaining.
 */
package webauth

import android.content.Intent
import android.net.Uri
import auth.LaunchOptions
import com.linusu.flutter_web_auth_2.AuthenticationManagementActivity

/** A custom tab's builder ([build]) and the intent it builds ([launch], [getIntent]). */
interface Buildable {
    fun build(): Buildable

    fun launch(activity: AuthenticationManagementActivity, options: LaunchOptions, uri: Uri, callbackScheme: String)

    fun launchWithBrowser(
        activity: AuthenticationManagementActivity,
        options: LaunchOptions,
        uri: Uri,
        callbackScheme: String,
        browserPackage: String
    )

    fun getIntent(): Intent
}

interface CustomTabsConfigurable {
    fun enableEphemeralBrowsing(): CustomTabsConfigurable
}
