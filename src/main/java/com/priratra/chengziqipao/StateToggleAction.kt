/*
 * A no-argument callback that copies stateSource into targetState, and mode decides whether
 * ContentStates is replaced by FallbackCategoryEntry and whether the source is reset afterwards.
 */
package com.priratra.chengziqipao

import androidx.compose.runtime.MutableState

internal class StateToggleAction(
    private val stateSource: MutableState<CategoryEntry?>,
    private val targetState: MutableState<CategoryEntry?>,
    private val mode: Int,
) : () -> Unit {

    override fun invoke() {
        when (mode) {
            // Example: if the source holds ContentStates, the target gets FallbackCategoryEntry;
            // any other value, null included, is copied as it is, and the source is then set to
            // ContentStates.
            0 -> {
                val sourceValue = stateSource.value
                val next = if (sourceValue == ContentStates) FallbackCategoryEntry else stateSource.value
                targetState.value = next
                stateSource.value = ContentStates
            }

            1 -> targetState.value = stateSource.value
            // Same substitution as mode 0, but the source is left unchanged.
            2 -> {
                val next = if (stateSource.value == ContentStates) FallbackCategoryEntry else stateSource.value
                targetState.value = next
            }

            else -> targetState.value = stateSource.value
        }
    }
}
