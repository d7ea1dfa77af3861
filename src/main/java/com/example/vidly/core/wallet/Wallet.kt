/*
 * Holds a credit balance as an Int, zero when constructed without arguments.
 */
package com.example.vidly.core.wallet

data class Wallet(
    val credits: Int = 0
)
