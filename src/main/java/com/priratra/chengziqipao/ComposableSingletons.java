/*
 * Holds a single composable lambda, built once when the class loads, with a fixed key and tracking
 * turned off.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ComposableSingletons {
    public static final ComposableLambda composableLambda = ComposableLambdaKt.composableLambdaInstance(-221535254, false, new androidx.compose.foundation.contextmenu.b(6));
}
