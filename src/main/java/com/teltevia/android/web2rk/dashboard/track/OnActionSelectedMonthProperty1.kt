/*
 * Mutable property reference bound to one DataDetailFragment that reads and writes its
 * mCalanderMonth field. Every get or set goes straight to the fragment it was created with, so it
 * always sees the latest value. The name, getter signature and owner class describe that property
 * for reflection.
 */
package com.teltevia.android.web2rk.dashboard.track

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class OnActionSelectedMonthProperty1(receiver: DataDetailFragment) :
        MutablePropertyReference0(receiver) {
    override fun get(): Any? = (this.receiver as DataDetailFragment).mCalanderMonth
    /**
     * Values that are not a MonthTrackData fail the cast with ClassCastException and nothing is
     * written.
     */
    override fun set(value: Any?) {(this.receiver as DataDetailFragment).mCalanderMonth = value as MonthTrackData}
    override val name: String get() = "mCalanderMonth"
    override fun getSignature(): String = "getMCalanderMonth()Lcom/teltevia/android/web2rk/dashboard/track/MonthTrackData;"
    /**
     * The owner is the KClass of DataDetailFragment.
     */
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(DataDetailFragment::class.java)
}
