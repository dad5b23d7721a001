/*
 * Holds one entry of the app list; Gson fills each field from the JSON key in its SerializedName
 * annotation.
 */
package net.jalrenix.yuqiestore.data.model

import com.google.gson.annotations.SerializedName

data class AppItem(
    @SerializedName("name")
    val name: String,

    @SerializedName("apk")
    val apkUrl: String,

    @SerializedName("size")
    val size: String,

    @SerializedName("icon")
    val iconUrl: String? = null
)
