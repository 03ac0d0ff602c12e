/*
 * Holds one answered survey entry: its answers, entry date, id, success flag and title.
 */
package com.teltevia.android.web2rk.dashboard.track

data class AnswerModelClass(

        val data: List<Survey>,

        val entry_date:String,

        val id:String,

        val success:Boolean,

        val title:String
)
