package io.unico.sdk.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// In Java because the use case is internal to the Kotlin module.
@RunWith(RobolectricTestRunner.class)
public class RequestUseCaseImplTest {
    private final List<String> stored = new ArrayList<>();
    private final LocalStore store = new LocalStore() {
        @Override
        public String read() {
            return "v1";
        }

        @Override
        public void store(String content) {
            stored.add(content);
        }
    };

    private static RemoteSource source(BiFunction<String, String, Outcome<ResponseData>> answer) {
        return new RemoteSource() {
            @Override
            public Object fetch(String query, String old, Continuation<? super Outcome<ResponseData>> c) {
                return answer.apply(query, old);
            }

            @Override
            public Object fetch(String query, Continuation<? super Outcome<ResponseData>> c) {
                return answer.apply(query, null);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static Outcome<ResponseData> failure(ErrorInfo error) {
        return (Outcome<ResponseData>) (Outcome<?>) new Outcome.Failure(error);
    }

    private static Outcome<Unit> run(RequestUseCaseImpl useCase) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> useCase.execute("settings", c));
    }

    @Test
    public void fetchesWithTheStoredValueAndStoresTheNewContent() throws InterruptedException {
        RequestUseCaseImpl useCase = new RequestUseCaseImpl(
                source((query, old) -> new Outcome.Success<>(new ResponseData(new ResponseData.Data(query + " after " + old)))),
                store);

        assertTrue(run(useCase) instanceof Outcome.Success);
        assertEquals(Collections.singletonList("settings after v1"), stored);
    }

    @Test
    public void aFailedFetchStoresNothingAndPassesTheErrorOn() throws InterruptedException {
        ErrorInfo error = new ErrorInfo("network", "offline");
        RequestUseCaseImpl useCase = new RequestUseCaseImpl(source((query, old) -> failure(error)), store);

        Outcome<Unit> outcome = run(useCase);

        assertSame(error, ((Outcome.Failure) outcome).getError());
        assertTrue(stored.isEmpty());
    }
}
