/*
 * Immutable value with a question, its type and a value, all strings.
 */
package com.teltevia.android.web2rk.dashboard.track

data class Survey(val question : String, val type : String, val value : String)
