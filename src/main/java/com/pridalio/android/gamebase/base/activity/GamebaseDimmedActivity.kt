/*
 * Acts as a dimmed backdrop that at once launches another activity and passes its result back to
 * whoever started the backdrop. onCreate reads the extras written by
 * startActivityForResultWithDimmed, applies the colour and UI flags, and starts the target with
 * the forwarded request code. onActivityResult copies the target's result onto this activity, then
 * either finishes or relaunches the target if it asks to be kept alive. requestCodeAfterDimmed is
 * the state that links the two callbacks.
 */
package com.pridalio.android.gamebase.base.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.transition.Fade
import android.view.ViewGroup
import android.view.Window
import com.pridalio.android.gamebase.base.R
import com.pridalio.android.gamebase.base.log.Logger

class GamebaseDimmedActivity : Activity() {

    /**
     * Stays -1 until onCreate reads the forwarded code. Results with any other request code are
     * ignored.
     */
    private var requestCodeAfterDimmed = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        // Content transitions must be requested before setContentView, which is why this block
        // runs first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.run {
                requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
                enterTransition = Fade()
                exitTransition = Fade()
            }
        }

        Logger.d("GamebaseDimmedActivity", "GamebaseDimmedActivity.onCreate()")

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_dimmed_fullscreen)

        // With no extras there is nothing to launch, so the elvis branch finishes the activity at
        // once.
        intent.extras?.run {
            if (containsKey(PARENT_UI_VISIBILITY_KEY) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    window.decorView.run {
                        // Combines the launching activity's system UI flags with this window's, so
                        // its fullscreen state carries over behind the dim.
                        systemUiVisibility = systemUiVisibility or get(PARENT_UI_VISIBILITY_KEY) as Int
                    }
                } catch (ex: Exception) {
                }
            }

            if (containsKey(DIMMED_COLOR_KEY)) {
                findViewById<ViewGroup>(R.id.activity_dimmed_fullscreen)?.also {
                    (get(DIMMED_COLOR_KEY) as Int).also { dimmedColor ->
                        it.setBackgroundColor(dimmedColor)
                    }
                }
            }

            // Both the target class and the request code are required. If either is missing, the
            // backdrop closes instead of showing an empty dim.
            if (containsKey(ACTIVITY_AFTER_DIMMED_KEY) && containsKey(REQUEST_CODE_AFTER_DIMMED_KEY)) {
                requestCodeAfterDimmed = getInt(REQUEST_CODE_AFTER_DIMMED_KEY)
                Intent(this@GamebaseDimmedActivity, get(ACTIVITY_AFTER_DIMMED_KEY) as Class<*>).apply {
                    // All incoming extras, including the backdrop's own keys, are passed on to the
                    // target.
                    putExtras(this@run)
                }.also { intent ->
                    startActivityForResult(intent, requestCodeAfterDimmed)
                }
            } else {
                finish()
            }
        } ?: finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the target's result is passed back. setResult makes it the result this activity
        // returns to its own caller when it finishes.
        if (requestCode == requestCodeAfterDimmed) {
            setResult(resultCode, data)

            // If the target returns KEEP_ALIVE_KEY as true, it is started again, so the dim stays
            // on screen between launches.
            if (data?.getBooleanExtra(KEEP_ALIVE_KEY, false) == true) {
                // Reads the code again from the launch intent, which holds the same value onCreate
                // stored.
                requestCodeAfterDimmed = intent.getIntExtra(REQUEST_CODE_AFTER_DIMMED_KEY, 0)

                Intent(this, intent?.extras?.get(ACTIVITY_AFTER_DIMMED_KEY) as Class<*>).also { nextIntent ->
                    intent?.extras?.also {
                        nextIntent.putExtras(it)
                    }
                    // Returned extras are added after the original ones, so when both carry the
                    // same key, the returned value wins.
                    data?.extras?.also {
                        nextIntent.putExtras(it)
                    }
                    startActivityForResult(nextIntent, requestCodeAfterDimmed)
                }
            } else {
                finish()
            }
        }
    }

}
