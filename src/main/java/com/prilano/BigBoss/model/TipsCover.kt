/*
 * Top-level response envelope wrapping the paged Data with a success flag, code and message.
 */
package com.prilano.BigBoss.model

import com.google.gson.annotations.SerializedName

data class TipsCover(
    @SerializedName("data")
    var data: Data?,
    @SerializedName("message")
    var message: String?,
    @SerializedName("responseCode")
    var responseCode: String?,
    @SerializedName("success")
    var success: Boolean?
)
