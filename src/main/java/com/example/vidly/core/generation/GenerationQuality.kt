/*
 * Six named quality levels, with ordinals in declaration order.
 */
package com.example.vidly.core.generation

enum class GenerationQuality {
    ECONOMY,
    PRO,
    ULTRA,

    PREMIUM,
    STANDARD,
    FAST
}
