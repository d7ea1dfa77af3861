/*
 * Request body holding the chosen package identifier, serialized under the key packageId.
 */
package com.example.vidly.core.network.model

import com.google.gson.annotations.SerializedName

data class CreatePaymentRequest(
    @SerializedName("packageId")
    val packageId: String
)
