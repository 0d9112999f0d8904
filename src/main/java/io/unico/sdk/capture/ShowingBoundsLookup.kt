/*
 * Creates a new DefaultSharedService on each call from the SharedDependency registered in
 * ServiceLocator.
 */
package io.unico.sdk.capture

internal object ShowingBoundsLookup : kotlin.Function0<SharedService> {
  override fun invoke(): SharedService {
    // A null lookup result raises NotImplementedError naming SharedDependency.
    val sharedDependency = ServiceLocator.get(SharedDependency::class) as SharedDependency?
    return if (sharedDependency != null) DefaultSharedService(sharedDependency)
    else throw NotImplementedError("${SharedDependency::class.simpleName}${"".intern()}")
  }
}
