/*
 * Resolves string resources through the application context that init stores.
 */
package kr.renravan.ipdisk.ui

import android.content.Context

object AppStrings {
    private var appContext: Context? = null

    fun init(context: Context) { appContext = context.applicationContext }

    fun get(id: Int, vararg args: Any): String {
        // Until init has run, every lookup returns an empty string.
        val ctx = appContext ?: return ""
        return if (args.isEmpty()) ctx.getString(id) else ctx.getString(id, *args)
    }
}
