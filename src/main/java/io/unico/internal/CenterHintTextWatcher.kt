/*
 * Shows or hides the liveness screen's centre hint as its text changes:
 * LivenessView.applyCenterHint installs this watcher, and only afterTextChanged acts, ignoring the
 * two earlier callbacks.
 */
package io.unico.internal

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import io.unico.internal.ActivityActionBinding as LivenessBinding

class CenterHintTextWatcher(private val plane: LivenessBinding): TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    // The hint is shown only while it has text
    override fun afterTextChanged(editText: Editable?) {
        plane.centerText.visibility = if (editText.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
