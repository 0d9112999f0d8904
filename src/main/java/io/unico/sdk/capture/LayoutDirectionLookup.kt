/*
 * Builds a new DefaultContextService on each call from the ContextDependency and SharedDependency
 * registered in ServiceLocator.
 */
package io.unico.sdk.capture

internal object LayoutDirectionLookup : () -> ContextService {
  override fun invoke(): ContextService {
    // ContextDependency is checked first, so if both are missing the error names
    // ContextDependency.
    val contextDependency = ServiceLocator.get(ContextDependency::class) as ContextDependency?
      ?: throw NotImplementedError("${ContextDependency::class.simpleName}${"".intern()}")
    val sharedDependency = ServiceLocator.get(SharedDependency::class) as SharedDependency?
      ?: throw NotImplementedError("${SharedDependency::class.simpleName}${"".intern()}")
    return DefaultContextService(contextDependency, sharedDependency)
  }
}
