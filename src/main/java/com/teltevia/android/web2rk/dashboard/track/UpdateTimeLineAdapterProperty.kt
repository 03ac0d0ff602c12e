/*
 * Mutable property reference bound to one DataDetailFragment that exposes its mTimeLineAdapter
 * field. The get call returns the fragment's current adapter, and set casts the value to
 * TimeLineRecyclerViewAdapter before assigning it. The name, getter signature and owner describe
 * that property for reflection.
 */
package com.teltevia.android.web2rk.dashboard.track

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class UpdateTimeLineAdapterProperty(receiver: DataDetailFragment) :
        MutablePropertyReference0(receiver) {
    override fun get(): Any? = (this.receiver as DataDetailFragment).mTimeLineAdapter
    /**
     * A value of any other type throws ClassCastException, leaving the adapter unchanged.
     */
    override fun set(value: Any?) {(this.receiver as DataDetailFragment).mTimeLineAdapter = value as TimeLineRecyclerViewAdapter}
    override val name: String get() = "mTimeLineAdapter"
    override fun getSignature(): String = "getMTimeLineAdapter()Lcom/teltevia/android/web2rk/dashboard/track/TimeLineRecyclerViewAdapter;"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(DataDetailFragment::class.java)
}
