package com.example.vidly.core.workflow

/**
 * نوع گره‌های مختلف در گراف تولید چند مرحله‌ای
 */
enum class NodeType {
    /**
     * WorkflowExecutor builds requests from mediaType and prompt, not these values.
     */
    IMAGE_GENERATION, // تولید تصویر
    VIDEO_GENERATION, // تولید کلیپ ویدیویی
    VOICE_OVER,       // افزودن صدای گوینده
    SUBTITLE,         // زیرنویس
    EFFECT            // افکت‌ها
}
