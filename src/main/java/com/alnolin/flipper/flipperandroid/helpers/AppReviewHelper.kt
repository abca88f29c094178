/*
 * Shows the Google Play in-app review prompt. It requests a ReviewInfo from ReviewManager and
 * launches the review flow with it on success; a failed request is reported through SentryHelper
 * under TAG.
 */
package com.alnolin.flipper.flipperandroid.helpers

import com.google.android.play.core.review.ReviewManagerFactory
import com.alnolin.flipper.flipperandroid.MainActivity

object AppReviewHelper {
    private const val TAG: String = "AppReviewHelper"

    fun openGooglePlayAppReview(mainActivity: MainActivity) {
        val reviewManager = ReviewManagerFactory.create(mainActivity)
        reviewManager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                // We got the ReviewInfo object
                val flow = reviewManager.launchReviewFlow(mainActivity, request.result)
                // The flow's outcome is ignored; Play does not report whether the user actually
                // left a review.
                flow.addOnCompleteListener { }
            } else {
                // There was some problem, log or handle the error code.
                val exception = request.exception
                SentryHelper.capture(
                    TAG,
                    "Could not requestReviewFlow: ${exception?.message}"
                )
            }
        }
    }
}
