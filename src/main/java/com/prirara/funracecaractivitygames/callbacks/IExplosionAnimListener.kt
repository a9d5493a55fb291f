/*
 * Called by ExplosionField after its grow-and-fade animation ends.
 */
package com.prirara.funracecaractivitygames.callbacks

interface IExplosionAnimListener {
    fun onAnimEnd()
}
