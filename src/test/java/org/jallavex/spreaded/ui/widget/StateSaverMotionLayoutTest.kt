/*
 * Checks that StateSaverMotionLayout saves the progress of its transition in a SaveState. That
 * state must survive being written to a Parcel and read back. A new layout restored from it must
 * resume at that progress. shownLayout builds an identical layout each time, so the saved state,
 * keyed by the layout's id, fits the restored one.
 */
package org.jallavex.spreaded.ui.widget

import android.app.Activity
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.util.SparseArray
import android.view.View
import androidx.constraintlayout.motion.widget.MotionScene
import androidx.constraintlayout.widget.ConstraintSet
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StateSaverMotionLayoutTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** A layout with one transition, from constraint set 1 to 2, shown in the activity. */
    private fun shownLayout() = StateSaverMotionLayout(activity).apply {
        // View state is saved and restored only for views with an id, and 7 is the key read back
        // below.
        id = 7
        addView(View(activity).apply { id = 8 })
        val scene = MotionScene(this)
        scene.setConstraintSet(1, ConstraintSet())
        scene.setConstraintSet(2, ConstraintSet())
        scene.addTransition(MotionScene.Transition(3, scene, 1, 2))
        setScene(scene)
        activity.setContentView(this)
        setTransition(1, 2)
    }

    @Test
    fun transitionStateSurvivesAParcelRoundTrip() {
        val layout = shownLayout()
        layout.progress = 0.4f
        // Lets the progress change run on the main looper before the state is saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val states = SparseArray<Parcelable>()
        layout.saveHierarchyState(states)

        val parcel = Parcel.obtain()
        // Writing and re-reading shows that SaveState.CREATOR rebuilds the state from the parcel
        // alone. setDataPosition(0) rewinds, so reading starts where writing began.
        states[7].writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        states.put(7, StateSaverMotionLayout.SaveState.CREATOR.createFromParcel(parcel))
        parcel.recycle()

        val restored = shownLayout()
        restored.restoreHierarchyState(states)
        // The restored progress must be 0.4 within 0.001.
        assertEquals(0.4f, restored.progress, 0.001f)
    }
}
