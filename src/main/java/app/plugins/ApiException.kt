package app.plugins

import com.google.android.gms.common.api.Status

/** A failed API call, with the status it ended with. */
class ApiException(@JvmField val status: Status) : Exception(status.toString())
