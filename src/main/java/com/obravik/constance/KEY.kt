/*
 * Groups constants: three donation product IDs and the LOG and STARTED keys.
 */
package com.obravik.constance

object KEY {
    val PRODUCTS: ArrayList<String> = arrayListOf(
        "com.obravik.donate.1",
        "com.obravik.donate.2",
        "com.obravik.donate.3",
    )

    const val LOG: String = "LOG"
    const val STARTED: String = "STARTED"
}
