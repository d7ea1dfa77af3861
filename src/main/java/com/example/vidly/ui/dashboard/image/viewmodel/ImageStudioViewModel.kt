/*
 * Backs an image studio screen: it prices and runs image generation, keeps the wallet credit
 * check, the reference images, an ordered list of tool steps, and freehand mask strokes as Compose
 * state. Edits to workflow steps, draft loads and quality changes go through
 * recalculateWorkflowCost, which writes estimatedCost and then re-runs checkCredits against the
 * last fetched walletBalance. generateImage and generateCanvasWorkflow share one path. They
 * refresh the balance, gate on credits, and merge the MAIN image URI with a rasterised mask. They
 * then call the repository, record a history item on success, and publish the outcome through
 * generationState, the callbacks and, when credits are short, a wallet navigation event.
 */
package com.example.vidly.ui.dashboard.image.viewmodel

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.vidly.core.ai.VidlyAiProvider
import com.example.vidly.core.generation.GenerationQuality
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.generation.image.DraftProject
import com.example.vidly.core.generation.image.ImageMode
import com.example.vidly.core.generation.image.ImagePricingRepository
import com.example.vidly.core.generation.image.ImagePricingRequest
import com.example.vidly.core.generation.image.ImageSettings
import com.example.vidly.core.generation.image.ImageTool
import com.example.vidly.core.generation.image.StudioErrorMessage
import com.example.vidly.core.history.HistoryItem
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.repository.GenerationRepository
import com.example.vidly.core.ui.UiMessageManager
import com.example.vidly.core.wallet.WalletManager
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class ImageStudioViewModel(private val context: Context) : ViewModel() {

    /**
     * Both repository and wallet/history managers are built from the passed Context, so they live
     * as long as this ViewModel holds it.
     */
    private val repository = GenerationRepository(context, VidlyAiProvider())
    private val pricingRepository = ImagePricingRepository()
    private val walletManager = WalletManager(context)
    private val historyManager = HistoryManager(context)

    // -------------------- NAVIGATION EVENTS --------------------
    private val _navigationEvent = Channel<ImageStudioNavEvent>()
    /**
     * Exposed through receiveAsFlow, so each event goes to one collector only. The default Channel
     * is rendezvous, so every send suspends its coroutine until the UI collects it.
     */
    val navigationEvent = _navigationEvent.receiveAsFlow()

    // -------------------- PROJECT STATE --------------------
    var currentProjectId by mutableStateOf(java.util.UUID.randomUUID().toString())
        private set

    // -------------------- STATES --------------------
    var generationState by mutableStateOf<GenerationState>(GenerationState.IDLE)
        private set

    /**
     * Starts at 4, the same value as the base cost in recalculateWorkflowCost. Both
     * recalculatePrice and recalculateWorkflowCost overwrite it, and whichever coroutine finishes
     * last wins.
     */
    var estimatedCost by mutableStateOf(4)
        private set

    var costBreakdown by mutableStateOf(WorkflowCostBreakdown())
        private set

    var walletBalance by mutableStateOf(0L)
        private set

    var hasEnoughCredits by mutableStateOf(true)
        private set

    // -------------------- IMAGE STATE --------------------
    val referenceImages = mutableStateListOf<ReferenceImageItem>()

    // -------------------- WORKFLOW STATE --------------------
    val activeWorkflowSteps = mutableStateListOf<WorkflowStepItem>()

    // -------------------- MASK STATE --------------------
    val maskPaths = mutableStateListOf<PathWrapper>()
    /**
     * Brush width and eraser flag are read by the drawing UI. Each stored PathWrapper carries its
     * own strokeWidth and isEraser, so changing these later does not restyle earlier strokes.
     */
    var currentBrushSize by mutableStateOf(30f)
    var isEraserMode by mutableStateOf(false)
    var isMaskCanvasVisible by mutableStateOf(false)

    /**
     * Both calls start coroutines, so walletBalance is still 0 when the default workflow cost is
     * first computed, and checkCredits runs again once the balance arrives.
     */
    init {
        loadWalletBalance()
        initDefaultWorkflow()
    }

    private fun initDefaultWorkflow() {
        // Only seeds the background-edit step when the list is empty. The cost is recalculated
        // either way so costBreakdown matches whatever steps are present.
        if (activeWorkflowSteps.isEmpty()) {
            activeWorkflowSteps.add(
                WorkflowStepItem(
                    tool = ImageTool(
                        id = "bg",
                        title = "🌄 تغییر پس‌زمینه",
                        subtitle = "تغییر یا حذف هوشمند پس‌زمینه تصویر",
                        badge = "Background AI",
                        mode = ImageMode.BACKGROUND_EDIT,
                        gradient = listOf(Color(0xFF6366F1), Color(0xFFA855F7)),
                        route = "background_ai"
                    ),
                    prompt = "محیط استودیویی با نور گرم"
                )
            )
        }
        recalculateWorkflowCost()
    }

    // -------------------- WALLET --------------------
    fun loadWalletBalance() {
        // Converts the wallet's credits to Long before comparing, then refreshes hasEnoughCredits
        // against the current estimatedCost.
        viewModelScope.launch {
            walletBalance = walletManager.getCredits().toLong()
            checkCredits()
        }
    }

    // -------------------- MASK MANAGEMENT --------------------
    fun addMaskPath(pathWrapper: PathWrapper) {
        maskPaths.add(pathWrapper)
    }

    fun undoMaskPath() {
        // Removes the most recent stroke only. Calling it on an empty list does nothing.
        if (maskPaths.isNotEmpty()) {
            maskPaths.removeAt(maskPaths.size - 1)
        }
    }

    fun clearMask() {
        maskPaths.clear()
    }

    /**
     * Rasterises the strokes into a black-and-white PNG data URL, white where drawn and black
     * elsewhere. Strokes are painted in list order, so an eraser stroke paints black over any
     * earlier white strokes it crosses. Point coordinates are used as-is on a width×height canvas,
     * 512×512 by default. Returns null when there are no strokes or when rendering throws.
     */
    fun generateMaskBase64DataUrl(width: Int = 512, height: Int = 512): String? {
        if (maskPaths.isEmpty()) return null
        return try {
            val bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
            val canvas = android.graphics.Canvas(bitmap)

            canvas.drawColor(android.graphics.Color.BLACK)

            val drawPaint = android.graphics.Paint().apply {
                color = android.graphics.Color.WHITE
                style = android.graphics.Paint.Style.STROKE
                strokeCap = android.graphics.Paint.Cap.ROUND
                strokeJoin = android.graphics.Paint.Join.ROUND
                isAntiAlias = true
            }

            val eraserPaint = android.graphics.Paint().apply {
                color = android.graphics.Color.BLACK
                style = android.graphics.Paint.Style.STROKE
                strokeCap = android.graphics.Paint.Cap.ROUND
                strokeJoin = android.graphics.Paint.Join.ROUND
                isAntiAlias = true
            }

            // A stroke needs at least two points to form a line segment. Single-point taps are
            // skipped, so a mask made only of taps comes out fully black.
            maskPaths.forEach { pw ->
                if (pw.points.size > 1) {
                    val paintToUse = if (pw.isEraser) eraserPaint else drawPaint
                    // The shared Paint objects are mutated per stroke, so the width set here
                    // applies only to the draw call that follows.
                    paintToUse.strokeWidth = pw.strokeWidth

                    val androidPath = android.graphics.Path()
                    androidPath.moveTo(pw.points.first().x, pw.points.first().y)
                    for (i in 1 until pw.points.size) {
                        androidPath.lineTo(pw.points[i].x, pw.points[i].y)
                    }
                    canvas.drawPath(androidPath, paintToUse)
                }
            }

            val outputStream = java.io.ByteArrayOutputStream()
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, outputStream)
            val bytes = outputStream.toByteArray()
            "data:image/png;base64," + android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP)
        } catch (e: Exception) {
            android.util.Log.e("VIDLY_IMAGE_TRACE", "Error rendering mask bitmap: ${e.message}")
            null
        }
    }

    // -------------------- WORKFLOW MANAGEMENT --------------------
    fun isToolInWorkflow(toolId: String): Boolean = activeWorkflowSteps.any { it.tool.id == toolId }

    /**
     * A tool can appear at most once in the workflow, matched by its id.
     */
    fun canAddTool(tool: ImageTool): Boolean {
        if (isToolInWorkflow(tool.id)) return false
        return true
    }

    /**
     * Asks the pricing repository for a single-mode price. Unlike recalculateWorkflowCost, it does
     * not touch costBreakdown, so the breakdown can disagree with estimatedCost afterwards.
     */
    fun recalculatePrice(
        mode: ImageMode,
        quality: String = "1K",
        resolution: String = "1K",
        numberOfImages: Int = 1
    ) {
        viewModelScope.launch {
            val request = ImagePricingRequest(
                mode = mode,
                quality = quality,
                resolution = resolution,
                numberOfImages = numberOfImages
            )
            val response = pricingRepository.calculatePrice(request)
            estimatedCost = response.estimatedCredits
            checkCredits()
        }
    }

    /**
     * The total is 4 plus the base cost of each step's tool mode plus a quality surcharge. For
     * example, two steps costing 2 and 3 with a quality cost of 1 give 4 + 5 + 1 = 10. Step
     * settings and prompts do not enter the sum.
     */
    fun recalculateWorkflowCost(quality: String = "1K") {
        viewModelScope.launch {
            var toolsCost = 0
            activeWorkflowSteps.forEach { step ->
                toolsCost += pricingRepository.getToolBaseCost(step.tool.mode)
            }
            val qualityCost = pricingRepository.getQualityCost(quality)
            val baseCost = 4
            val total = baseCost + toolsCost + qualityCost

            costBreakdown = WorkflowCostBreakdown(
                baseCost = baseCost,
                additionalOpsCost = toolsCost,
                qualityCost = qualityCost,
                totalCost = total
            )
            estimatedCost = total
            checkCredits()
        }
    }

    // A zero balance is treated as enough credits
    private fun checkCredits() {
        // Matches the gate in both generate functions, which reject only when 0 < balance < cost.
        hasEnoughCredits = walletBalance >= estimatedCost || walletBalance == 0L
    }

    // -------------------- ACTIONS --------------------
    fun addReferenceImage(tag: String, label: String, uri: String) {
        // Keeps at most one image per tag. Adding with an existing tag replaces the old entry and
        // moves it to the end of the list.
        referenceImages.removeAll { it.tag == tag }
        referenceImages.add(ReferenceImageItem(tag, label, uri))
    }

    fun removeReferenceImage(tag: String) {
        referenceImages.removeAll { it.tag == tag }
        // The mask is drawn over the MAIN image, so removing that image also drops the strokes and
        // hides the mask canvas.
        if (tag == "MAIN") {
            clearMask()
            isMaskCanvasVisible = false
        }
    }

    fun addWorkflowStep(tool: ImageTool, currentQuality: String = "1K") {
        if (canAddTool(tool)) {
            // New steps start with the tool's subtitle as their prompt. The cost is recalculated
            // only when the tool was actually added.
            activeWorkflowSteps.add(WorkflowStepItem(tool = tool, prompt = tool.subtitle))
            recalculateWorkflowCost(currentQuality)
        }
    }

    fun removeWorkflowStep(id: String, currentQuality: String = "1K") {
        activeWorkflowSteps.removeAll { it.id == id }
        recalculateWorkflowCost(currentQuality)
    }

    fun moveWorkflowStepUp(index: Int) {
        // Swaps the step with its predecessor. For example, index 2 in a three-step list is
        // removed and reinserted at 1. Index 0 or any out-of-range index is ignored.
        if (index > 0 && index < activeWorkflowSteps.size) {
            val item = activeWorkflowSteps.removeAt(index)
            activeWorkflowSteps.add(index - 1, item)
        }
    }

    fun moveWorkflowStepDown(index: Int) {
        // The upper bound is size - 1 so the last step cannot move past the end. In a three-step
        // list only indexes 0 and 1 move.
        if (index >= 0 && index < activeWorkflowSteps.size - 1) {
            val item = activeWorkflowSteps.removeAt(index)
            activeWorkflowSteps.add(index + 1, item)
        }
    }

    fun updateStepPrompt(id: String, newPrompt: String) {
        val index = activeWorkflowSteps.indexOfFirst { it.id == id }
        if (index != -1) {
            // Replaces the element rather than mutating it, so the snapshot list notices the
            // change. No cost recalculation is done because prompts do not affect price.
            activeWorkflowSteps[index] = activeWorkflowSteps[index].copy(prompt = newPrompt)
        }
    }

    fun updateStepSettings(id: String, newSettings: ImageSettings, currentQuality: String = "1K") {
        val index = activeWorkflowSteps.indexOfFirst { it.id == id }
        if (index != -1) {
            activeWorkflowSteps[index] = activeWorkflowSteps[index].copy(settings = newSettings)
            recalculateWorkflowCost(currentQuality)
        }
    }

    // -------------------- DRAFT MANAGEMENT --------------------
    fun saveDraftProject(mainPrompt: String, quality: String = "1K") {
        // Uses the current project id, so saving after loadDraftProject reuses the loaded draft's
        // id. A blank prompt gets a fixed placeholder title. toList snapshots the state lists so
        // later edits do not reach the saved draft.
        val title = if (mainPrompt.isBlank()) "پروژه نیمه‌کاره Canvas" else mainPrompt
        val draft = DraftProject(
            projectId = currentProjectId,
            title = title,
            mainPrompt = mainPrompt,
            selectedQuality = quality,
            referenceImages = referenceImages.toList(),
            workflowSteps = activeWorkflowSteps.toList(),
            totalEstimatedCredits = estimatedCost,
            createdAt = System.currentTimeMillis(),
            updatedAt = System.currentTimeMillis(),
            status = "DRAFT"
        )
        historyManager.saveDraft(draft)
    }

    fun loadDraftProject(draft: DraftProject) {
        // Restores images, steps and id but not the mask strokes. The cost is recomputed from the
        // saved quality instead of reusing the stored estimate.
        currentProjectId = draft.projectId
        referenceImages.clear()
        referenceImages.addAll(draft.referenceImages)
        activeWorkflowSteps.clear()
        activeWorkflowSteps.addAll(draft.workflowSteps)
        recalculateWorkflowCost(draft.selectedQuality)
    }

    fun deleteDraftProject(projectId: String) {
        historyManager.deleteDraft(projectId)
    }

    // -------------------- NAVIGATION TRIGGER --------------------
    fun triggerWalletNavigation() {
        // Launched because send suspends until a collector receives the event.
        viewModelScope.launch {
            _navigationEvent.send(ImageStudioNavEvent.NavigateToWallet)
        }
    }

    // -------------------- MAIN GENERATION FUNCTION --------------------
    fun generateImage(
        prompt: String,
        mode: ImageMode,
        style: String = "Realistic",
        quality: String = "1K",
        aspectRatio: String = "16:9",
        modelType: String = "REALISTIC",
        onSuccess: (String) -> Unit = {},
        onFailed: (String) -> Unit = {}
    ) {
        // This early return blocks re-entry while a run is checking price or generating. The state
        // is set to CHECKING_PRICE synchronously before launching, so a second tap in the same
        // frame is already rejected.
        if (generationState is GenerationState.GENERATING || generationState is GenerationState.CHECKING_PRICE) return

        android.util.Log.d("VIDLY_IMAGE_TRACE", "TRACE_IMAGE_REQUEST_STARTED mode=$mode")

        generationState = GenerationState.CHECKING_PRICE

        viewModelScope.launch {
            try {
                // The balance is fetched fresh here rather than trusted from the last
                // loadWalletBalance call.
                walletBalance = walletManager.getCredits().toLong()
                checkCredits()
                android.util.Log.d("VIDLY_IMAGE_TRACE", "TRACE_CREDIT_CHECK balance=$walletBalance required=$estimatedCost")

                // On shortfall, the state becomes ERROR and onFailed gets the Persian title. The
                // coroutine then waits for the wallet navigation event to be collected before
                // returning.
                if (walletBalance < estimatedCost && walletBalance > 0L) {
                    val errorInfo = StudioErrorMessage.INSUFFICIENT_CREDITS
                    generationState = GenerationState.ERROR(errorInfo)
                    onFailed(errorInfo.titleFa)
                    _navigationEvent.send(ImageStudioNavEvent.NavigateToWallet)
                    return@launch
                }

                // These three assignments happen with no suspension between them, so observers in
                // practice see only GENERATING while the repository call runs.
                generationState = GenerationState.RESERVING_CREDIT
                generationState = GenerationState.UPLOADING_IMAGE
                generationState = GenerationState.GENERATING

                // Prefers the image tagged MAIN and otherwise falls back to the first reference
                // image. A null URI means a pure text request.
                val mainImage = referenceImages.find { it.tag == "MAIN" } ?: referenceImages.firstOrNull()
                val baseUri = mainImage?.uri

                val maskDataUrl = generateMaskBase64DataUrl()
                // When both exist, the mask is appended to the image URI after a pipe, as
                // "uri|data:image/png;base64,...". A mask with no base image is dropped.
                val imageInput = if (maskDataUrl != null && baseUri != null) {
                    "$baseUri|$maskDataUrl"
                } else {
                    baseUri
                }

                // A mask forces IMAGE_EDIT. Without one, only text-to-image, portrait and product
                // modes count as plain IMAGE, and every other mode is treated as an edit.
                val generationType = when {
                    maskDataUrl != null -> GenerationType.IMAGE_EDIT
                    mode == ImageMode.TEXT_TO_IMAGE || mode == ImageMode.PORTRAIT || mode == ImageMode.PRODUCT -> GenerationType.IMAGE
                    else -> GenerationType.IMAGE_EDIT
                }

                // Matching is case-insensitive through uppercase. For example, "full hd" becomes
                // "FULL HD" and maps to PRO, while the default "1K" falls to ECONOMY.
                val genQ = when (quality.uppercase()) {
                    "ULTRA", "4K", "PREMIUM", "STUDIO" -> GenerationQuality.ULTRA
                    "PRO", "2K", "PROFESSIONAL", "FULL HD" -> GenerationQuality.PRO
                    else -> GenerationQuality.ECONOMY
                }

                val apiModelType = modelType

                val request = GenerationRequest(
                    type = generationType,
                    prompt = prompt,
                    quality = genQ,
                    style = style,
                    aspectRatio = aspectRatio,
                    model = apiModelType,
                    referenceImage = imageInput
                )

                val result = repository.generate(request)

                // Success requires a non-blank file URL as well as the success flag. A successful
                // result without a URL goes down the error path.
                if (result.success && !result.fileUrl.isNullOrBlank()) {
                    // The history id and createdAt come from separate currentTimeMillis calls, so
                    // the two can differ by a millisecond.
                    historyManager.add(
                        HistoryItem(
                            id = System.currentTimeMillis(),
                            title = if (prompt.isBlank()) "Vidly AI Project" else prompt,
                            filePath = result.fileUrl,
                            thumbnailPath = null,
                            type = "IMAGE",
                            style = style,
                            duration = "",
                            createdAt = System.currentTimeMillis()
                        )
                    )
                    generationState = GenerationState.SUCCESS(result.fileUrl)
                    onSuccess(result.fileUrl)
                    return@launch
                }

                // Errors are resolved through UiMessageManager with code 0 and the repository
                // message, defaulting to IMAGE_FAILED. Wallet navigation follows only when that
                // lookup flags insufficient credits.
                val errorInfo = UiMessageManager.getBilingualError(0, result.message ?: "IMAGE_FAILED")
                generationState = GenerationState.ERROR(errorInfo)
                onFailed(errorInfo.titleFa)

                if (errorInfo.isInsufficientCredits) {
                    _navigationEvent.send(ImageStudioNavEvent.NavigateToWallet)
                }

            } catch (e: Exception) {
                // Any exception thrown inside the run, including one from the repository or
                // history write, ends in ERROR without wallet navigation.
                val errorInfo = UiMessageManager.getBilingualError(0, e.message ?: "ERROR")
                generationState = GenerationState.ERROR(errorInfo)
                onFailed(errorInfo.titleFa)
            }
        }
    }

    /**
     * Runs the whole step list as one request. The steps are flattened into a single prompt,
     * always with model REALISTIC and style "Canvas Workflow". It otherwise follows the same
     * credit gate, mask merge and result handling as generateImage.
     */
    fun generateCanvasWorkflow(
        mainPrompt: String,
        quality: String = "1K",
        aspectRatio: String = "16:9",
        onSuccess: (String) -> Unit = {},
        onFailed: (String) -> Unit = {}
    ) {
        if (generationState is GenerationState.GENERATING || generationState is GenerationState.CHECKING_PRICE) return

        android.util.Log.d("VIDLY_IMAGE_TRACE", "TRACE_IMAGE_REQUEST_STARTED mode=MULTI")

        generationState = GenerationState.CHECKING_PRICE

        viewModelScope.launch {
            try {
                walletBalance = walletManager.getCredits().toLong()
                checkCredits()
                android.util.Log.d("VIDLY_IMAGE_TRACE", "TRACE_CREDIT_CHECK balance=$walletBalance required=$estimatedCost")

                if (walletBalance < estimatedCost && walletBalance > 0L) {
                    val errorInfo = StudioErrorMessage.INSUFFICIENT_CREDITS
                    generationState = GenerationState.ERROR(errorInfo)
                    onFailed(errorInfo.titleFa)
                    _navigationEvent.send(ImageStudioNavEvent.NavigateToWallet)
                    return@launch
                }

                generationState = GenerationState.RESERVING_CREDIT
                generationState = GenerationState.UPLOADING_IMAGE
                generationState = GenerationState.GENERATING

                val mainImage = referenceImages.find { it.tag == "MAIN" } ?: referenceImages.firstOrNull()
                val baseUri = mainImage?.uri

                val maskDataUrl = generateMaskBase64DataUrl()
                val imageInput = if (maskDataUrl != null && baseUri != null) {
                    "$baseUri|$maskDataUrl"
                } else {
                    baseUri
                }

                // Numbers the steps in their current order. For example, two steps give "1. [A]:
                // p1 -> 2. [B]: p2", so reordering steps changes the prompt text.
                val workflowDetails = activeWorkflowSteps.mapIndexed { index, step ->
                    "${index + 1}. [${step.tool.title}]: ${step.prompt}"
                }.joinToString(" -> ")

                // With main prompt "sunset" the result is "sunset | Workflow: 1. ...". A blank
                // main prompt omits the leading part and separator, and an empty workflow leaves
                // only "sunset | ".
                val fullPrompt = buildString {
                    if (mainPrompt.isNotBlank()) {
                        append(mainPrompt).append(" | ")
                    }
                    if (workflowDetails.isNotBlank()) {
                        append("Workflow: ").append(workflowDetails)
                    }
                }

                val genQ = when (quality.uppercase()) {
                    "ULTRA", "4K", "PREMIUM", "STUDIO" -> GenerationQuality.ULTRA
                    "PRO", "2K", "PROFESSIONAL", "FULL HD" -> GenerationQuality.PRO
                    else -> GenerationQuality.ECONOMY
                }

                // Here the type depends only on whether any image input exists, not on the tools'
                // modes.
                val genType = if (imageInput != null) GenerationType.IMAGE_EDIT else GenerationType.IMAGE

                val request = GenerationRequest(
                    type = genType,
                    prompt = fullPrompt,
                    quality = genQ,
                    style = "Canvas Workflow",
                    aspectRatio = aspectRatio,
                    model = "REALISTIC",
                    referenceImage = imageInput
                )

                val result = repository.generate(request)

                if (result.success && !result.fileUrl.isNullOrBlank()) {
                    historyManager.add(
                        HistoryItem(
                            id = System.currentTimeMillis(),
                            title = fullPrompt.take(50),
                            filePath = result.fileUrl,
                            thumbnailPath = null,
                            type = "IMAGE",
                            style = "Vidly AI Canvas",
                            duration = "",
                            createdAt = System.currentTimeMillis()
                        )
                    )
                    generationState = GenerationState.SUCCESS(result.fileUrl)
                    onSuccess(result.fileUrl)
                    return@launch
                }

                // Falls back to CANVAS_FAILED when the repository gives no message.
                val errorInfo = UiMessageManager.getBilingualError(0, result.message ?: "CANVAS_FAILED")
                generationState = GenerationState.ERROR(errorInfo)
                onFailed(errorInfo.titleFa)

                if (errorInfo.isInsufficientCredits) {
                    _navigationEvent.send(ImageStudioNavEvent.NavigateToWallet)
                }

            } catch (e: Exception) {
                val errorInfo = UiMessageManager.getBilingualError(0, e.message ?: "ERROR")
                generationState = GenerationState.ERROR(errorInfo)
                onFailed(errorInfo.titleFa)
            }
        }
    }

    /**
     * The only path back to IDLE after SUCCESS or ERROR. The caller must invoke it before the
     * generationState-based UI returns to its idle state.
     */
    fun resetState() {
        generationState = GenerationState.IDLE
    }

}
