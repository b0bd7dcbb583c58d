package com.priratra.chengziqipao;

import androidx.compose.foundation.lazy.LazyListState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.serialization.descriptors.SerialDescriptor;

public final class ScrollOrDescriptorTask implements Function0 {
    public final int kind;
    public final int count;
    public final Object scopeOrName;
    public final Object stateOrDescriptor;

    public ScrollOrDescriptorTask(y4.c0_2 scope, LazyListState listState, int count) {
        this.kind = 0;
        this.scopeOrName = scope;
        this.stateOrDescriptor = listState;
        this.count = count;
    }

    public ScrollOrDescriptorTask(int count, String name, n5.y descriptor) {
        this.kind = 1;
        this.count = count;
        this.scopeOrName = name;
        this.stateOrDescriptor = descriptor;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                y4.e0_2.z((y4.c0_2) this.scopeOrName, null, null, new ScrollOrDescriptorTaskLambda((LazyListState) this.stateOrDescriptor, this.count, null, 2), 3);
                return Unit.INSTANCE;
            default:
                String name = (String) this.scopeOrName;
                n5.e1_2 descriptor = (n5.y) this.stateOrDescriptor;
                int size = this.count;
                SerialDescriptor[] descriptors = new SerialDescriptor[size];
                for (int index = 0; index < size; index++) {
                    descriptors[index] = a4.x.n(name + "." + descriptor.e[index], l5.h_2.m, new SerialDescriptor[0]);
                }
                return descriptors;
        }
    }
}
