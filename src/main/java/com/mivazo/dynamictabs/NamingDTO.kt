/*
 * Gson-mapped body with two strings bound by their serialized names.
 */
package com.mivazo.dynamictabs

import com.google.gson.annotations.SerializedName

data class NamingDTO(
    @SerializedName("clid")
    val clid: String,
    @SerializedName("query")
    val query: String
)
