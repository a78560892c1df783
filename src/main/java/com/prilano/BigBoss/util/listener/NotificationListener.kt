/*
 * Declares a single no-argument callback, onDialogCheckin, for implementers to supply.
 */
package com.prilano.BigBoss.util.listener

interface NotificationListener {
    fun onDialogCheckin()
}
