/*
 * Carries an upload reply's status code, message and untyped data payload as parsed by Gson.
 */
package org.jallavex.dynamic.data.model

import com.google.gson.annotations.SerializedName

data class UploadFilesResponse(
    @SerializedName("status")
    var status:Int,
    @SerializedName("message")
    var message:String,
    @SerializedName("data")
    var data:Any,
)
