// Stand-in for flutter_web_auth_2's activity that opens the sign-in page and receives its callback.
package com.linusu.flutter_web_auth_2

import android.app.Activity

class AuthenticationManagementActivity : Activity()
