package io.unico.sdk.capture

import lf.m_2

internal class CaptureDependencies {

    init {
        ServiceLocator.loadModules(
            m_2.e(
                CaptureModule()
            )
        )
    }

    private val stringProvider by lazy { lookUpDependency<StringProvider>() }

    private val textProvider by lazy { lookUpDependency<TextProvider>() }

    private val handleFactory by lazy { lookUpDependency<CaptureHandleFactory>() }

    private val settingsProvider by lazy { lookUpDependency<SettingsProvider>() }

    private val settingsValidator by lazy { lookUpDependency<SettingsValidator>() }


    fun getText(): String {
        return textProvider.getText()
    }

    fun getString(): String {
        return stringProvider.getString()
    }

    fun getSettings(): CaptureSettings {
        return settingsProvider.getSettings()
    }

    fun createHandle(callback: CaptureCallback? = null): CaptureHandle {
        return handleFactory.create(callback)
    }

    fun validate(value: String?, settings: CaptureSettings?): Boolean {
        return settingsValidator.validate(value, settings)
    }
}
