/*
 * Declares eleven internal composable lambdas, each with an empty body, so calling any of them
 * emits no UI. lambda1 takes an ApplicationScope, lambda9 takes a RowScope, and the rest take no
 * arguments.
 */
package me.selvero.desktop

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.ApplicationScope

// Shared composable lambda instances used by Main.kt.
internal val lambda1: @Composable (ApplicationScope) -> Unit = {}
internal val lambda2: @Composable () -> Unit = {}
internal val lambda3: @Composable () -> Unit = {}
internal val lambda4: @Composable () -> Unit = {}
internal val lambda5: @Composable () -> Unit = {}
internal val lambda6: @Composable () -> Unit = {}
internal val lambda7: @Composable () -> Unit = {}
internal val lambda8: @Composable () -> Unit = {}
internal val lambda9: @Composable (RowScope) -> Unit = {}
internal val lambda10: @Composable () -> Unit = {}
internal val lambda11: @Composable () -> Unit = {}
