/*
 * Property reference tied to a single DataDetailFragment that exposes its mCalanderMonth field for
 * reading and assignment. The get and set calls act directly on the bound fragment, so no value is
 * cached here. The name, signature and owner report that property to reflection.
 */
package com.teltevia.android.web2rk.dashboard.track

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class OnCheckedChangedMonthProperty1(receiver: DataDetailFragment) :
        MutablePropertyReference0(receiver) {
    override fun get(): Any? = (this.receiver as DataDetailFragment).mCalanderMonth
    /**
     * Values that are not MonthTrackData throw ClassCastException, leaving the field unchanged.
     */
    override fun set(value: Any?) {(this.receiver as DataDetailFragment).mCalanderMonth = value as MonthTrackData}
    override val name: String get() = "mCalanderMonth"
    override fun getSignature(): String = "getMCalanderMonth()Lcom/teltevia/android/web2rk/dashboard/track/MonthTrackData;"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(DataDetailFragment::class.java)
}
