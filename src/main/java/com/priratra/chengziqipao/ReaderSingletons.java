/*
 * Holds two composable lambdas, each created once when the class loads with its own fixed key and
 * tracking turned off, so every use of a field shares the same instance.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.ads.IndexedMapper;

public abstract class ReaderSingletons {
    public static final ComposableLambda firstLambda = ComposableLambdaKt.composableLambdaInstance(-1067694816, false, new androidx.compose.foundation.contextmenu.b(5));
    public static final ComposableLambda secondLambda = ComposableLambdaKt.composableLambdaInstance(-579802109, false, new IndexedMapper(3));
}
