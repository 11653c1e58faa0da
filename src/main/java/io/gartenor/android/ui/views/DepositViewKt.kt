/*
 * Resolves the deposit screen's theme from the configuration and provides it through a composition
 * local to the content it wraps.
 */
package io.gartenor.android.ui.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import io.gartenor.android.DepositCallbacks
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.ui.LocalGartenorTheme
import io.gartenor.android.ui.GartenorResolvedTheme
import io.gartenor.android.ui.isDark

// Entry composable that resolves the theme and provides it to the deposit content.
@Composable
fun DepositView(
    configuration: DepositConfiguration,
    modifier: Modifier = Modifier,
    callbacks: DepositCallbacks = DepositCallbacks(),
    onDismiss: () -> Unit = {},
) {
    // Computed once so theme resolution and the content share the same dark flag.
    val isDark = isDark(configuration.theme)
    val theme = GartenorResolvedTheme.resolve(configuration.appearance, isDark)

    // Content must be composed inside this provider for LocalGartenorTheme reads to see the
    // resolved theme.
    CompositionLocalProvider(LocalGartenorTheme provides theme) {
        DepositViewContent(
            configuration = configuration,
            isDark = isDark,
            modifier = modifier,
            callbacks = callbacks,
            onDismiss = onDismiss,
        )
    }
}
