/*
 * Declares the feedback operations that GameFeedbackJsBridge forwards to web pages, each returning
 * its result as a string.
 */
package com.tencent.luggage.wxa.standalone_open_runtime.ui

import org.json.JSONException

interface FeedbackDelegate {
    @Throws(JSONException::class)
    fun uploadImages(): String
    @Throws(JSONException::class)
    fun deleteImage(imageId: String): String
    fun submitFeedback(feedbackJson: String): String
    @Throws(JSONException::class)
    fun getImageList(): String
}
