// Stand-in for Play services' Status: the code and message an API call ended with.
package com.google.android.gms.common.api

data class Status(val statusCode: Int, val statusMessage: String?)
