package binding

/** Whatever gives a plugin its activity. */
interface ActivityHost
