// Stand-in for the Haven device-profiling SDK (br.com.makrosystems.haven), which the registry does
// not serve: a device-profiling service can't be had here. Initialising profiling opens a new session
// with its own random id, for the environment the SDK was made for. Only the members the code calls.
package br.com.makrosystems.haven;

import br.com.makrosystems.haven.deviceprofiling.enums.EnvTypes;
import java.util.UUID;

public final class HavenSDK {
    public final HavenHSE HSE = new HavenHSE();
    public final Profiling DeviceProfiling = new Profiling();

    public HavenSDK() {
    }

    /** An SDK for one environment; here every environment profiles alike. */
    public HavenSDK(EnvTypes environment) {
    }

    /** The SDK's device profiling. */
    public static final class Profiling {
        /** Opens a profiling session. */
        public Result initSDK(boolean collect) {
            return new Result(UUID.randomUUID().toString());
        }
    }

    /** What opening a profiling session gives. */
    public static final class Result {
        public final String sessionID;

        Result(String sessionID) {
            this.sessionID = sessionID;
        }
    }
}
