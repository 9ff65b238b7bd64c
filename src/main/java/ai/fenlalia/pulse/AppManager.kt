package ai.fenlalia.pulse

import android.app.Activity

object AppManager {

    private val activityList: MutableList<Activity> = ArrayList()

    fun addActivity(activity: Activity) {
        activityList.add(activity)
    }

    /** Called as an activity is destroyed, so the list holds live activities only. */
    fun removeActivity(activity: Activity) {
        activityList.remove(activity)
    }

    /**
     * Finishes every registered activity, then forgets them, so a repeated call does nothing.
     */
    fun exitApp() {
        for (activity in activityList) {
            activity.finish()
        }
        activityList.clear()
    }
}
