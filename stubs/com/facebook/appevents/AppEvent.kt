// Stand-in for the Facebook SDK's AppEvent: one logged event as its JSON text, as its serialization proxy restores it.
package com.facebook.appevents

import java.io.Serializable

class AppEvent(val jsonString: String, val isImplicit: Boolean, val inBackground: Boolean, val checksum: String?) : Serializable
