package com.priratra.chengziqipao;

import a4.r;

import android.graphics.Paint;

import androidx.savedstate.compose.LocalSavedStateRegistryOwnerKt;

import kotlin.jvm.functions.Function0;

import kotlinx.serialization.descriptors.SerialDescriptor;

/**
 * caseIndex picks the value to build on each call. Any index above 12 yields a new fill-style
 * Paint every time.
 */
public final class DefaultSupplier implements Function0 {
    public final int caseIndex;

    /**
     * The serializer argument is not kept; this overload only selects case 5.
     */
    public DefaultSupplier(n5.a1_2 serializer) {
        this.caseIndex = 5;
    }

    public DefaultSupplier(int i) {
        this.caseIndex = i;
    }

    @Override
    public final Object invoke() {
        switch (this.caseIndex) {
            case 0:
                // Cases 0 to 4 each return a new n5.f0 built from the same n5.q1 value twice. They
                // differ only in which Companion is touched first.
                ResolvedMedia.Companion.getClass();
                n5.q1 serializer = n5.q1.a;
                return new n5.f0(serializer, serializer, 1);
            case 1:
                SystemInfoResponse.Companion.getClass();
                n5.q1 serializer2 = n5.q1.a;
                return new n5.f0(serializer2, serializer2, 1);
            case 2:
                SystemInfoResponse.Companion.getClass();
                n5.q1 serializer3 = n5.q1.a;
                return new n5.f0(serializer3, serializer3, 1);
            case 3:
                SystemInfoResponse.Companion.getClass();
                n5.q1 serializer4 = n5.q1.a;
                return new n5.f0(serializer4, serializer4, 1);
            case 4:
                SystemInfoResponse.Companion.getClass();
                n5.q1 serializer5 = n5.q1.a;
                return new n5.f0(serializer5, serializer5, 1);
            case 5:
                // Builds the descriptor for "kotlin.Unit", rejecting blank names and the CLASS kind
                l5.h_2 kind = l5.h_2.m;
                SerialDescriptor[] typeParameters = new SerialDescriptor[0];
                boolean isBlank = v4.n_2.p0("kotlin.Unit");
                // Stays null unless both checks pass, so null is returned whenever i5.f.D returns
                // normally.
                l5.e descriptor = null;
                if (!isBlank) {
                    if (!kind.equals(l5.h_2.j)) {
                        l5.a_2 builder = new l5.a_2("kotlin.Unit");
                        descriptor = new l5.e("kotlin.Unit", kind, builder.b.size(), r.M0(typeParameters), builder);
                    } else {
                        i5.f.D("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
                    }
                } else {
                    i5.f.D("Blank serial names are prohibited");
                }
                return descriptor;
            case 6:
                return o5.w.b;
            case 7:
                return o5.s.b;
            case 8:
                return o5.q.b;
            case 9:
                return o5.v.b;
            case 10:
                return o5.f.b;
            case 11:
                // Returns a fresh t5.h_2 per call, unlike cases 6 to 10, which return shared
                // static values.
                return new t5.h_2();
            case 12:
                return LocalSavedStateRegistryOwnerKt.a();
            default:
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                return paint;
        }
    }
}
