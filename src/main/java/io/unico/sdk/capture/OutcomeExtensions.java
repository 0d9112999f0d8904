/*
 * Helpers over Outcome: each public method takes a raw Outcome and delegates to a generic private
 * method that branches on Success or Failure. onSuccess and onFailure run the action only on the
 * matching case and hand back the same outcome, so calls can be chained.
 */
package io.unico.sdk.capture;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class OutcomeExtensions {
    public static final Outcome onFailure(Outcome outcome, Function1 action) {
        return onFailureInternal(outcome, action);
    }

    private static final <T> ErrorInfo errorOrEmptyInternal(Outcome<T> outcome) {
        if (outcome instanceof Outcome.Failure) {
            return ((Outcome.Failure) outcome).getError();
        }
        // Any outcome that is not a Failure, a Success included, yields a new ErrorInfo built from
        // an empty string rather than null.
        return new ErrorInfo("");
    }

    private static final <T> Outcome<T> onFailureInternal(Outcome<T> outcome, Function1<? super ErrorInfo, Unit> action) {
        if (outcome instanceof Outcome.Failure) {
            action.invoke(((Outcome.Failure) outcome).getError());
        }
        return outcome;
    }

    public static final ErrorInfo errorOrEmpty(Outcome outcome) {
        return errorOrEmptyInternal(outcome);
    }

    /**
     * Gives the same result as errorOrEmpty, because both go through errorOrEmptyInternal.
     */
    public static final ErrorInfo errorOf(Outcome outcome) {
        return errorOrEmptyInternal(outcome);
    }

    public static final <T> T getOrNull(Outcome<T> outcome) {
        return valueOrNull(outcome);
    }

    private static final <T> T valueOrNull(Outcome<T> outcome) {
        if (outcome instanceof Outcome.Success) {
            return (T) ((Outcome.Success) outcome).getValue();
        }
        // Returns null for any non-Success outcome and also for a Success holding null, so callers
        // cannot tell those two cases apart.
        return null;
    }

    private static final <T> Outcome<T> onSuccessInternal(Outcome<T> outcome, Function1<? super T, Unit> action) {
        if (outcome instanceof Outcome.Success) {
            action.invoke((T) ((Outcome.Success) outcome).getValue());
        }
        return outcome;
    }

    public static final Outcome onSuccess(Outcome outcome, Function1 action) {
        return onSuccessInternal(outcome, action);
    }
}
