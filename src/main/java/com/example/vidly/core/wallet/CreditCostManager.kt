/*
 * Turns a generation request into a credit cost, keeping no state. calculateVideoCost charges per
 * second from a model name, a resolution and a duration, and returns -1 when the model does not
 * offer that resolution. calculate returns a flat cost chosen by generation type and quality tier.
 */
package com.example.vidly.core.wallet

import com.example.vidly.core.generation.GenerationQuality
import com.example.vidly.core.generation.GenerationType

class CreditCostManager {

    fun calculateVideoCost(
        model: String?,
        resolution: String?,
        durationSec: Int
    ): Int {
        // A null model or resolution falls back to the default model at 720p. Case and surrounding
        // spaces are ignored, so " WAN-3 " matches the wan-3 branch.
        val normalizedModel = model?.lowercase()?.trim() ?: "vidly-video-1"
        val normalizedResolution = resolution?.lowercase()?.trim() ?: "720p"
        // A duration of zero or below is billed as one second, so 0 seconds at the default model
        // and 720p costs 17.
        val duration = durationSec.coerceAtLeast(1)
        // Each branch maps a resolution to a per-second rate. An unlisted resolution, or a pair
        // the model lacks such as 1080p on seedance-2-mini or 480p on kling, returns -1 from the
        // whole method at once, so callers must check for -1 before charging.
        val costPerSecond = when {
            normalizedModel in listOf("wan-3", "wan_3") -> {
                when (normalizedResolution) {
                    "480p" -> 9
                    "720p" -> 18
                    "1080p" -> 35
                    else -> return -1
                }
            }
            normalizedModel in listOf("seedance-2-mini", "vidly-video-1", "seedance_2_mini") -> {
                when (normalizedResolution) {
                    "480p" -> 8
                    "720p" -> 17
                    "1080p" -> return -1
                    else -> return -1
                }
            }
            normalizedModel in listOf("seedance-2-5", "vidly-video-1-pro", "seedance_2_5") -> {
                when (normalizedResolution) {
                    "480p" -> 20
                    "720p" -> 44
                    "1080p" -> 77
                    else -> return -1
                }
            }
            normalizedModel in listOf("kling-v3-turbo", "kling") -> {
                when (normalizedResolution) {
                    "480p" -> return -1
                    "720p" -> 15
                    "1080p" -> 18
                    else -> return -1
                }
            }
            else -> {
                // Any unrecognised model name gets the same 480p and 720p rates as the default
                // model group and rejects 1080p.
                when (normalizedResolution) {
                    "480p" -> 8
                    "720p" -> 17
                    else -> return -1
                }
            }
        }
        // Example: wan-3 at 1080p for 10 seconds costs 35 × 10 = 350.
        return costPerSecond * duration // محاسبه کل هزینه بر مبنای ثانیه
    }

    /**
     * This cost ignores duration and model. ECONOMY, PRO and ULTRA cost the same as FAST, STANDARD
     * and PREMIUM, so an IMAGE at PRO costs 20.
     */
    fun calculate(type: GenerationType, quality: GenerationQuality): Int {
        return when(type) {
            GenerationType.IMAGE -> when(quality) {
                GenerationQuality.FAST -> 10
                GenerationQuality.STANDARD -> 20
                GenerationQuality.PREMIUM -> 30

                GenerationQuality.ECONOMY -> 10
                GenerationQuality.PRO -> 20
                GenerationQuality.ULTRA -> 30
            }

            GenerationType.IMAGE_EDIT -> when(quality) {
                GenerationQuality.FAST -> 10
                GenerationQuality.STANDARD -> 20
                GenerationQuality.PREMIUM -> 30

                GenerationQuality.ECONOMY -> 10
                GenerationQuality.PRO -> 20
                GenerationQuality.ULTRA -> 30
            }

            GenerationType.MUSIC -> when(quality) {
                GenerationQuality.FAST -> 15
                GenerationQuality.STANDARD -> 25
                GenerationQuality.PREMIUM -> 40

                GenerationQuality.ECONOMY -> 15
                GenerationQuality.PRO -> 25
                GenerationQuality.ULTRA -> 40
            }

            GenerationType.AUDIO -> when(quality) {
                GenerationQuality.FAST -> 15
                GenerationQuality.STANDARD -> 25
                GenerationQuality.PREMIUM -> 40

                GenerationQuality.ECONOMY -> 15
                GenerationQuality.PRO -> 25
                GenerationQuality.ULTRA -> 40
            }

            GenerationType.VIDEO -> when(quality) {
                GenerationQuality.FAST -> 50
                GenerationQuality.STANDARD -> 85
                GenerationQuality.PREMIUM -> 120

                GenerationQuality.ECONOMY -> 50
                GenerationQuality.PRO -> 85
                GenerationQuality.ULTRA -> 120
            }

            GenerationType.IMAGE_TO_VIDEO -> when(quality) {
                GenerationQuality.FAST -> 50
                GenerationQuality.STANDARD -> 85
                GenerationQuality.PREMIUM -> 120

                GenerationQuality.ECONOMY -> 50
                GenerationQuality.PRO -> 85
                GenerationQuality.ULTRA -> 120
            }
        }
    }
}
