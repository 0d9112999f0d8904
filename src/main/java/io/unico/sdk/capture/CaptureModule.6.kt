package io.unico.sdk.capture

class CaptureModule(private val name: String) : InjectionModule {

  // Registers the factories bound to this module's name, then the unnamed ones.
  override fun inject() {
    ServiceLocator.registerNamed(
      name,
      CaptureStateHandler::class
    ) { createCaptureStateHandler() }

    ServiceLocator.registerNamed(
      name,
      CaptureStateController::class
    ) { createCaptureStateController() }

    ServiceLocator.registerNamed(
      name,
      CaptureState::class,
      FocusableLookup
    )

    ServiceLocator.register(
      SharedService::class,
      ShowingBoundsLookup
    )

    ServiceLocator.register(
      ContextService::class,
      LayoutDirectionLookup
    )
  }

  private fun createCaptureStateHandler(): CaptureStateHandler {
    val s = ServiceLocator.getNamed(CaptureState::class, name) as CaptureState?
    return if (s != null) CaptureStateHandler(s)
    else throw NotImplementedError("${CaptureState::class.simpleName}${"".intern()}")
  }

  private fun createCaptureStateController(): CaptureStateController {
    val s = ServiceLocator.getNamed(CaptureState::class, name) as CaptureState?
    return if (s != null) CaptureStateController(s)
    else throw NotImplementedError("${CaptureState::class.simpleName}${"".intern()}")
  }
}
