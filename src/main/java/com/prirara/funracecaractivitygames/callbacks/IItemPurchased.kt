/*
 * Notified by BaseActivity after a purchase is recorded and the banner removed.
 */
package com.prirara.funracecaractivitygames.callbacks

interface IItemPurchased {
    fun OnItemSuccessfullyPurchased()
}
