/*
 * Keeps a MotionLayout's transition state across instance-state save and restore. Saving wraps the
 * parent's state with the transitionState bundle in a SaveState parcelable; restoring hands the
 * inner state to the parent first, then reapplies the bundle.
 */
package org.jallavex.spreaded.ui.widget

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import androidx.constraintlayout.motion.widget.MotionLayout

class StateSaverMotionLayout(context: Context, attrs: AttributeSet? = null) :
    MotionLayout(context, attrs) {
    override fun onSaveInstanceState(): Parcelable {
        return SaveState(super.onSaveInstanceState(), transitionState)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        val savedState = state as? SaveState
        if (savedState != null) {
            super.onRestoreInstanceState(savedState.superParcel)
            transitionState = savedState.state
        }
    }

    data class SaveState(val superParcel: Parcelable?, val state: Bundle) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Fields are written in this order, parent state then bundle, and createFromParcel reads
         * them back in the same order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(superParcel, flags)
            parcel.writeBundle(state)
        }

        class Creator : Parcelable.Creator<SaveState> {
            override fun createFromParcel(parcel: Parcel): SaveState = SaveState(
                parcel.readParcelable(SaveState::class.java.classLoader),
                parcel.readBundle(SaveState::class.java.classLoader)!!
            )

            override fun newArray(size: Int): Array<SaveState?> = arrayOfNulls(size)
        }

        companion object {
            /**
             * Exposes CREATOR as a static Java field, which is where Android looks for a
             * Parcelable's creator.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<SaveState> = Creator()
        }
    }
}
