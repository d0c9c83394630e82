// Stand-in for LitePal's LitePalApplication (org.litepal, not served by the registry): a plain
// Application that MchApplication extends. No database is opened; nothing in the library uses one.
package org.litepal

import android.app.Application

/**
 * Unlike LitePal's class, this stub keeps no static application context for the library to read.
 */
open class LitePalApplication : Application()
