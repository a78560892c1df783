/*
 * Describes one page of Content items with paging metadata, filled by Gson from the JSON keys
 * named in the annotations.
 */
package com.prilano.BigBoss.model

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("content")
    var content: List<Content>?,
    @SerializedName("first")
    var first: Boolean?,
    @SerializedName("last")
    var last: Boolean?,
    @SerializedName("number")
    var number: Int?,
    @SerializedName("size")
    var size: Int?,
    @SerializedName("totalElements")
    var totalElements: Int?,
    @SerializedName("totalPages")
    var totalPages: Int?
)
