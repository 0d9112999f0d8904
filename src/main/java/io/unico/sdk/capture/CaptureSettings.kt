package io.unico.sdk.capture

import lf.m_2

class CaptureSettings {

    private val queryHolder: Lazy<CaptureQuery>

    private val viewHolder: Lazy<CaptureView>

    init {
        ServiceLocator.loadModules(m_2.e(CaptureModule()))
        queryHolder = lazy(QueryFactory)
        viewHolder = lazy(ViewFactory)
    }

    private fun view(): CaptureView = viewHolder.value

    private fun query(): CaptureQuery = queryHolder.value

    fun isEnabled(): Boolean {
        return query().isEnabled()
    }

    fun setEnabled(enabled: Boolean) {
        view().setEnabled(enabled)
    }
}
