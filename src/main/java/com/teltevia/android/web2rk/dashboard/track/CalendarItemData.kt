/*
 * Gson model of one timeline item whose identity is its id alone, so equals and hashCode ignore
 * date, title, type and frequency.
 */
package com.teltevia.android.web2rk.dashboard.track

import com.google.gson.annotations.SerializedName

data class CalendarItemData(

          @field:SerializedName("entry_date")
          val entryDate: String,
          val id: Int,
          val title: String,
          val type: String,
          val frequency:String

) {
  // Items are considered equal when their ids match
  override fun equals(other: Any?): Boolean {
    // The cast throws if other is null or not a CalendarItemData.
    val item=other as CalendarItemData
         var checkValue=false
            if (id==item.id){
              checkValue=true
              }

    return checkValue
    }

  override fun hashCode(): Int = id


}
