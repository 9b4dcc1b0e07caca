/*
 * Callbacks for the rating dialog's two buttons, where onRating receives the star score.
 */
package com.solnodor.app.ui.dialogs

interface RatingListener {
    fun onSkip()
    fun onRating(score: Float)
}
