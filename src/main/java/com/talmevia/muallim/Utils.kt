/*
 * Reports whether a service of the given class is running by matching its class name against
 * ActivityManager's running services.
 */
package com.talmevia.muallim

import android.app.ActivityManager
import android.content.Context

fun <T> Context.isServiceRunning(service: Class<T>): Boolean {
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    return manager.getRunningServices(Integer.MAX_VALUE).any { it.service.className == service.name }
}
