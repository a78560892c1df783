/*
 * Holds one content item from a paged JSON response; Gson fills each nullable field from its named
 * key, leaving null when absent.
 */
package com.prilano.BigBoss.model

import com.google.gson.annotations.SerializedName

data class Content(
    @SerializedName("createdAt")
    var createdAt: Long?,
    @SerializedName("createdBy")
    var createdBy: String?,
    @SerializedName("id")
    var id: Int?,
    @SerializedName("title")
    var title: String?,
    @SerializedName("updatedAt")
    var updatedAt: Long?,
    @SerializedName("updatedBy")
    var updatedBy: String?,
    @SerializedName("url")
    var url: String?
)
