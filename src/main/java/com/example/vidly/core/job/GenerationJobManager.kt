/*
 * Runs one AI request through AIRepository, publishes its progress on a StateFlow and keeps a
 * record for each job id in an in-memory map. createAndRunJob adds the record, sets the flow to
 * QUEUED and then PROCESSING, suspends on the repository call, and writes COMPLETED or FAILED to
 * both the record and the flow.
 */
package com.example.vidly.core.job

import android.content.Context

import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.provider.AIRepository
import com.example.vidly.core.provider.AIRequest

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class GenerationJobManager(context: Context) {

    private val repository = AIRepository(context)
    /**
     * Keyed by jobId. Entries stay here after they finish, until cancelJob removes them.
     */
    private val activeJobs = mutableMapOf<String, JobRecord>()

    private val _jobState = MutableStateFlow<GenerationState>(GenerationState.IDLE)
    val jobState: StateFlow<GenerationState> = _jobState

    /**
     * Creates a job, tracks it, runs it through the repository and returns its id.
     */
    suspend fun createAndRunJob(request: AIRequest): String {
        val jobRecord = JobRecord(request = request, state = GenerationState.QUEUED)
        activeJobs[jobRecord.jobId] = jobRecord
        _jobState.value = GenerationState.QUEUED

        // Nothing suspends between the two writes, and StateFlow keeps only the latest value, so
        // collectors may never see QUEUED.
        _jobState.value = GenerationState.PROCESSING
        val response = repository.submitRequest(request)

        // A response marked successful but without a fileUrl is still recorded as FAILED.
        if (response.success && response.fileUrl != null) {
            jobRecord.state = GenerationState.COMPLETED(response.fileUrl)
            _jobState.value = jobRecord.state
        } else {
            jobRecord.state = GenerationState.FAILED(response.errorMessage ?: "JOB_FAILED")
            _jobState.value = jobRecord.state
        }

        return jobRecord.jobId
    }

    fun getJobStatus(jobId: String): GenerationState {
        // Ids that are unknown or were cancelled report IDLE instead of null.
        return activeJobs[jobId]?.state ?: GenerationState.IDLE
    }

    fun cancelJob(jobId: String) {
        activeJobs.remove(jobId)
        _jobState.value = GenerationState.IDLE
    }
}
