/*
 * Closed set of states a generation can report. Steps without data are singleton objects. SUCCESS
 * and COMPLETED carry a file URL plus optional extra text, ERROR carries a StudioErrorMessage and
 * FAILED carries plain text. Because the class is sealed, a when over it can be exhaustive without
 * an else branch.
 */
package com.example.vidly.core.generation

sealed class GenerationState {

    object IDLE : GenerationState()

    object UPLOADING : GenerationState()

    object QUEUED : GenerationState()

    object PROCESSING : GenerationState()

    /**
     * ref names what the result was made from (for example a viral effect's id), when known.
     */
    data class SUCCESS(
        val fileUrl: String,
        val ref: String? = null
    ) : GenerationState()

    object CHECKING_PRICE : GenerationState()
    object RESERVING_CREDIT : GenerationState()
    object UPLOADING_IMAGE : GenerationState()
    object GENERATING : GenerationState()
    data class COMPLETED(
        val fileUrl: String,
        val resultDetails: String? = null
    ) : GenerationState()

    data class ERROR(
        val errorInfo: com.example.vidly.core.generation.image.StudioErrorMessage
    ) : GenerationState()

    data class FAILED(
        val message: String
    ) : GenerationState()
}
