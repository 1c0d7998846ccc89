package com.rennovel.base.bi

import unnamed.PageEvent

/** A tap on a button, named by its page path (e.g. "/export_complete/done"). */
class ButtonClick(val button: String) : PageEvent() {
    override var type: String = "ButtonClick"
}
