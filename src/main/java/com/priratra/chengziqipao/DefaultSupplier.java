/*
 * Supplies built-on-demand values, one kind per caseIndex: String-to-String map serializers for 0
 * to 4, the Unit serializer's descriptor for 5, and a Paint for every other index. Nothing is
 * cached here, so each invoke builds its result again.
 */
package com.priratra.chengziqipao;

import android.graphics.Paint;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.StringCompanionObject;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

/**
 * caseIndex picks the value to build on each call. Any index above 5 yields a new fill-style
 * Paint every time.
 */
public final class DefaultSupplier implements Function0 {
    /**
     * Set once in the constructor. Negative values also reach the Paint branch.
     */
    public final int caseIndex;

    public DefaultSupplier(int i) {
        this.caseIndex = i;
    }

    @Override
    public final Object invoke() {
        switch (this.caseIndex) {
            case 0:
                // Cases 0 to 4 each return a new String-to-String map serializer. They
                // differ only in which Companion is touched first.
                ResolvedMedia.Companion.getClass();
                // One String serializer serves as both the key serializer and the value serializer
                // of the map.
                KSerializer serializer = BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE);
                return BuiltinSerializersKt.MapSerializer(serializer, serializer);
            case 1:
                // Reading the Companion field loads and initialises its owning class before the
                // serializer is made.
                SystemInfoResponse.Companion.getClass();
                KSerializer serializer2 = BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE);
                return BuiltinSerializersKt.MapSerializer(serializer2, serializer2);
            case 2:
                SystemInfoResponse.Companion.getClass();
                KSerializer serializer3 = BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE);
                return BuiltinSerializersKt.MapSerializer(serializer3, serializer3);
            case 3:
                SystemInfoResponse.Companion.getClass();
                KSerializer serializer4 = BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE);
                return BuiltinSerializersKt.MapSerializer(serializer4, serializer4);
            case 4:
                SystemInfoResponse.Companion.getClass();
                KSerializer serializer5 = BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE);
                return BuiltinSerializersKt.MapSerializer(serializer5, serializer5);
            case 5:
                // The descriptor for "kotlin.Unit"
                return BuiltinSerializersKt.serializer(Unit.INSTANCE).getDescriptor();
            default:
                // A Paint made with the no-argument constructor starts with default flags.
                Paint paint = new Paint();
                // FILL paints the inside of shapes without stroking their outline.
                paint.setStyle(Paint.Style.FILL);
                return paint;
        }
    }
}
