// Stand-in for the Haven device-profiling SDK's HSE handle (br.com.makrosystems.haven), which the
// registry does not serve. The code only holds and hands it on; it has no members that are called.
package br.com.makrosystems.haven;

public final class HavenHSE {
}
