package io.gartenor.android.launchers

import android.app.Activity
import android.app.Application
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf

/**
 * Opens the deposit modal as an app does (begin calls beginDeposit; then the activity that its
 * intent names is started) and taps the menu option.
 */
internal fun ComposeTestRule.openDepositOption(option: String, begin: (Application) -> Unit): ActivityScenario<Activity> {
    val app = ApplicationProvider.getApplicationContext<Application>()
    begin(app)
    val scenario = ActivityScenario.launch<Activity>(shadowOf(app).nextStartedActivity)
    waitUntil(10_000) { onAllNodesWithText(option).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithText(option).performClick()
    return scenario
}
