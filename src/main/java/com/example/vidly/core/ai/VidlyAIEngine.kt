/*
 * Sorts a chat prompt into an AiIntent by plain substring checks against fixed keyword lists. The
 * branches are tried in a fixed order and the first match wins. GENERAL is tested before IMAGE and
 * MUSIC, so a question mark or a guidance keyword overrides those creative intents.
 */
package com.example.vidly.core.ai

class VidlyAIEngine {

    /**
     * A prompt with an image keyword and a trailing "?" returns GENERAL. An empty or keyword-free
     * prompt reaches the else branch and also returns GENERAL.
     */
    fun analyze(input: String): AiIntent {
        // Trimming and lowercasing only normalize the input; substring matching still finds
        // keywords inside longer words.
        val text = input.lowercase().trim()
        
        // VIDEO is checked first. Each of its four paired checks also needs one shared second
        // keyword. A prompt that matches only a pair's first phrase therefore skips VIDEO and,
        // because that phrase begins with an image keyword, lands in IMAGE unless an earlier
        // branch matches.
        return when {
            // تشخیص نیت ساخت ویدئو
            (text.contains("\u0648\u06cc\u062f\u06cc\u0648") || text.contains("\u0641\u06cc\u0644\u0645") || text.contains("\u06a9\u0644\u06cc\u067e") ||
             text.contains("\u067e\u0648\u06cc\u0627\u0646\u0645\u0627\u06cc\u06cc") || text.contains("\u0627\u0646\u06cc\u0645\u06cc\u0634\u0646") || text.contains("\u0645\u062a\u062d\u0631\u06a9") ||
             text.contains("\u0632\u0646\u062f\u0647 \u06a9\u0646") || text.contains("\u062d\u0631\u06a9\u062a \u0628\u062f\u0647") ||
             (text.contains("\u0639\u06a9\u0633 \u0631\u0627 \u0628\u0647") && text.contains("\u062a\u0628\u062f\u06cc\u0644")) ||
             (text.contains("\u062a\u0635\u0648\u06cc\u0631 \u0631\u0627 \u0628\u0647") && text.contains("\u062a\u0628\u062f\u06cc\u0644")) ||
             (text.contains("\u0639\u06a9\u0633 \u0631\u0648 \u0628\u0647") && text.contains("\u062a\u0628\u062f\u06cc\u0644")) ||
             (text.contains("\u062a\u0635\u0648\u06cc\u0631 \u0631\u0648 \u0628\u0647") && text.contains("\u062a\u0628\u062f\u06cc\u0644"))) -> AiIntent.VIDEO

            // تشخیص سوالات عمومی و راهنمایی (فارسی)
            (text.contains("\u0686\u0637\u0648\u0631") || text.contains("\u0686\u06af\u0648\u0646\u0647") || text.contains("\u0686\u06cc\u0633\u062a") || 
             text.contains("\u0631\u0627\u0647\u0646\u0645\u0627") || text.contains("\u0622\u0645\u0648\u0632\u0634") || text.contains("\u0627\u0645\u06a9\u0627\u0646\u0627\u062a") || 
             text.contains("\u062a\u0648\u0636\u06cc\u062d") || text.contains("\u061f") || text.contains("?")) -> AiIntent.GENERAL

            // تشخیص نیت ساخت تصویر
            (text.contains("\u0639\u06a9\u0633") || text.contains("\u062a\u0635\u0648\u06cc\u0631") || text.contains("\u067e\u0648\u0633\u062a\u0631") || 
             text.contains("\u0646\u0642\u0627\u0634\u06cc") || text.contains("\u0644\u0648\u06af\u0648")) -> AiIntent.IMAGE
            
            // تشخیص نیت ساخت موزیک
            (text.contains("\u0645\u0648\u0632\u06cc\u06a9") || text.contains("\u0622\u0647\u0646\u06af") || text.contains("\u0645\u0648\u0633\u06cc\u0642\u06cc") || 
             text.contains("\u0635\u062f\u0627") || text.contains("\u06af\u0648\u06cc\u0646\u062f\u06af\u06cc")) -> AiIntent.MUSIC
            
            else -> AiIntent.GENERAL
        }
    }
}
