/*
 * Holds two composable lambdas, each built once when the class loads with its own fixed key and
 * tracking turned off, and shared by every reader of these fields.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.ads.IndexedMapper;

public abstract class ShelfComposables {
    public static final ComposableLambda firstLambda = ComposableLambdaKt.composableLambdaInstance(-736233315, false, new IndexedMapper(4));
    public static final ComposableLambda secondLambda = ComposableLambdaKt.composableLambdaInstance(-1312822712, false, new IndexedMapper(5));
}
