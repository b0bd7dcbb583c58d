package com.priratra.chengziqipao;

/** Told when the built-in ad sequence has reached its target; by default it does nothing. */
public interface AdCompleteListener {
    default void onAdComplete() {
    }
}
