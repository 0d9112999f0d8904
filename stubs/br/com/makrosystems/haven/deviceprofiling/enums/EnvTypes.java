// Stand-in for the Haven device-profiling SDK's environments (br.com.makrosystems.haven), which the
// registry does not serve.
package br.com.makrosystems.haven.deviceprofiling.enums;

public enum EnvTypes {
    PROD,
    UAT
}
