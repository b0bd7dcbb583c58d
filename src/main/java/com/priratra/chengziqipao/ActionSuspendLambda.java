package com.priratra.chengziqipao;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ActionSuspendLambda extends f4.j_2 implements Function2 {
    public final boolean alreadyAnswered;
    public final boolean rewarded;
    public final Function0 action;

    public ActionSuspendLambda(boolean alreadyAnswered, boolean rewarded, Function0 function0, d4.c continuation) {
        super(2, continuation);
        this.alreadyAnswered = alreadyAnswered;
        this.rewarded = rewarded;
        this.action = function0;
    }

    @Override
    // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final d4.c create(Object value, d4.c completion) {
        return new ActionSuspendLambda(this.alreadyAnswered, this.rewarded, this.action, completion);
    }

    @Override
    // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object completion) {
        ActionSuspendLambda lambda = (ActionSuspendLambda) create((y4.c0_2) scope, (d4.c) completion);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        z3.a_2.f(obj);
        if (this.alreadyAnswered && !this.rewarded) {
            this.action.invoke();
        }
        return Unit.INSTANCE;
    }
}
