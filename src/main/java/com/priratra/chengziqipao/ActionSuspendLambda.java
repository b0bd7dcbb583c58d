/*
 * Coroutine body that runs a stored no-argument action only when alreadyAnswered is true and
 * rewarded is false. invoke uses create to build a fresh copy bound to the given completion, then
 * runs that copy's body at once with Unit. Each copy takes the three fields unchanged.
 */
package com.priratra.chengziqipao;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ActionSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final boolean alreadyAnswered;
    public final boolean rewarded;
    public final Function0 action;

    /**
     * The arity of 2 passed to super matches the two arguments of Function2.invoke.
     */
    public ActionSuspendLambda(boolean alreadyAnswered, boolean rewarded, Function0 function0, Continuation continuation) {
        super(2, continuation);
        this.alreadyAnswered = alreadyAnswered;
        this.rewarded = rewarded;
        this.action = function0;
    }

    @Override
    // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation completion) {
        return new ActionSuspendLambda(this.alreadyAnswered, this.rewarded, this.action, completion);
    }

    @Override
    // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object completion) {
        // The scope argument is only cast to CoroutineScope and is not used beyond that. Any other
        // type throws ClassCastException before the body runs.
        ActionSuspendLambda lambda = (ActionSuspendLambda) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        // A failed Result is rethrown here, so the action does not run after an error.
        ResultKt.throwOnFailure(obj);
        // Example: alreadyAnswered true and rewarded false runs the action. True with true, or
        // false with any value, skips it.
        if (this.alreadyAnswered && !this.rewarded) {
            this.action.invoke();
        }
        return Unit.INSTANCE;
    }
}
