/*
 * Carries the suspended state of BookRepository.fetchDetailFromUrl from one resume to the next.
 * The repository, URL, pending HttpResponse and the label and number counters are kept here, and
 * invokeSuspend hands each resumed result back to that same function together with this object.
 */
package com.priratra.chengziqipao;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import io.ktor.client.statement.HttpResponse;

// Continuation state of BookRepository.fetchDetailFromUrl.
public final class DetailFromUrlContinuation extends ContinuationImpl {

    public final BookRepository repository;
    public int number;
    public int label;
    public Object result;
    public HttpResponse response;
    public String url;

    public DetailFromUrlContinuation(BookRepository repository, ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Stores the result and re-enters the suspend function in resumed state.
        this.result = result;
        // OR-ing Integer.MIN_VALUE sets only the top bit and keeps the lower bits of label, so the
        // resume point can still be read once that bit is masked off.
        this.label |= Integer.MIN_VALUE;
        return this.repository.fetchDetailFromUrl(null, 0, this);
    }
}
