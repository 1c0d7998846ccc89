package unnamed

/** Sets up the router's host API. */
object HostApiHandler
