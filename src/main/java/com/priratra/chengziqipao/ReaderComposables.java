/*
 * Holds one composable lambda that is built once when the class loads, with a fixed key and
 * tracking turned off.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.ads.IndexedMapper;

public abstract class ReaderComposables {
    public static final ComposableLambda readerLambda = ComposableLambdaKt.composableLambdaInstance(-916953852, false, new IndexedMapper(2));
}
