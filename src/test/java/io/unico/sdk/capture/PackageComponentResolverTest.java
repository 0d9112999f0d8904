package io.unico.sdk.capture;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// In Java because the resolver is internal to the Kotlin module.
@RunWith(RobolectricTestRunner.class)
public class PackageComponentResolverTest {
    private static final String DOROTHY = "io.unico.liveness.dorothy.presentation.DorothyActivity";
    private final Application app = RuntimeEnvironment.getApplication();

    private PackageComponentResolver resolver(NameResolver names) {
        return new PackageComponentResolver(names, app.getPackageManager(), app.getPackageName());
    }

    @Test
    public void findsTheFirstResolvedNameAmongTheAppsActivities() {
        LookupResult result = resolver(NameQuery::getName).resolve(
                new LookupRequest(LookupKind.ACTIVITY, Arrays.asList("no.such.Activity", DOROTHY)));

        assertEquals(new LookupResult(LookupKind.ACTIVITY, ResultStatus.FOUND, new ResultValue(DOROTHY)), result);
    }

    @Test
    public void namesThatTheResolverDropsAreNotFound() {
        LookupResult result = resolver(query -> null).resolve(
                new LookupRequest(LookupKind.ACTIVITY, Collections.singletonList(DOROTHY)));

        assertEquals(new LookupResult(LookupKind.ACTIVITY, ResultStatus.NOT_FOUND, null), result);
    }

    @Test
    public void providersAndMetaDataThatTheAppDoesNotDeclareAreNotFound() {
        LookupResult providers = resolver(NameQuery::getName).resolve(
                new LookupRequest(LookupKind.PROVIDER, Collections.singletonList(DOROTHY)));
        LookupResult metaData = resolver(NameQuery::getName).resolve(
                new LookupRequest(LookupKind.META_DATA, Collections.singletonList(DOROTHY)));

        assertEquals(new LookupResult(LookupKind.PROVIDER, ResultStatus.NOT_FOUND, null), providers);
        assertEquals(new LookupResult(LookupKind.META_DATA, ResultStatus.NOT_FOUND, null), metaData);
    }
}
