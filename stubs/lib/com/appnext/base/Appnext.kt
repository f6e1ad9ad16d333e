// Stand-in for the Appnext ad SDK (not served): the app calls init at start and nothing else, and
// there is no Appnext service to reach. See README.md, "Stand-ins and replacements".
package com.appnext.base

import android.content.Context

object Appnext {
    @JvmStatic
    fun init(context: Context) {
    }
}
