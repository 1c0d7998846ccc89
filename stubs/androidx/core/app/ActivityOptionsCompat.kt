// Stand-in for androidx.core's ActivityOptionsCompat (AAR only): the launch options an activity-result contract may give.
package androidx.core.app

open class ActivityOptionsCompat
