/*
 * Starts a target activity behind a dimmed overlay. The caller launches GamebaseDimmedActivity and
 * passes it extras: the target class, the overlay colour, the forwarded request code and the
 * caller's own system UI flags. That activity then opens the target.
 */
package com.pridalio.android.gamebase.base.activity

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle

const val KEEP_ALIVE_KEY = "keepActivityAlive"
const val PARENT_UI_VISIBILITY_KEY = "parentActivitySystemUiVisibility"

internal const val ACTIVITY_AFTER_DIMMED_KEY = "activityAfterDimmed"
internal const val DIMMED_COLOR_KEY = "dimmedColor"
internal const val REQUEST_CODE_AFTER_DIMMED_KEY = "requestCodeAfterDimmed"

fun Activity.startActivityForResultWithDimmed(targetActivity: Class<*>, dimmedColor: Int = Color.parseColor("#80000000"), extras: Bundle?, requestCode: Int) {
    Intent(this, GamebaseDimmedActivity::class.java).also { intent ->
        window.decorView.run {
            // Records the caller's current system UI flags so the overlay can keep the same
            // fullscreen look.
            intent.putExtra(PARENT_UI_VISIBILITY_KEY, systemUiVisibility)
        }
        intent.putExtra(ACTIVITY_AFTER_DIMMED_KEY, targetActivity)
        intent.putExtra(DIMMED_COLOR_KEY, dimmedColor)
        intent.putExtra(REQUEST_CODE_AFTER_DIMMED_KEY, requestCode)
        if (extras != null) {
            // Caller extras go into the same bundle, so an extra with one of the keys above would
            // overwrite that value.
            intent.putExtras(extras)
        }
        // The dimmed activity itself is started with a fixed request code;
        // the caller's request code is forwarded to the target activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, a scene transition bundle is attached so the overlay's fade
            // transitions run, and the launch is wrapped in runOnUiThread.
            runOnUiThread {
                startActivityForResult(intent, 141, ActivityOptions.makeSceneTransitionAnimation(this).toBundle())
            }
        } else {
            startActivityForResult(intent, 141)
        }
    }
}
