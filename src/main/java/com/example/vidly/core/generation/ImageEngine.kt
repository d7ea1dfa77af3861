/*
 * Contract for a suspending engine that uses an Android Context to build an image from a request
 * and return it as a File.
 */
package com.example.vidly.core.generation

import android.content.Context
import com.example.vidly.core.model.GenerationRequest
import java.io.File

interface ImageEngine {

    suspend fun createImage(

        context: Context,

        request: GenerationRequest

    ): File
}
