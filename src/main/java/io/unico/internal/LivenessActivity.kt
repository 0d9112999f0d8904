package io.unico.internal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.screens.LivenessFragment

/** Hosts the liveness screen and hands its result back to the caller of [createIntent]. */
class LivenessActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.setFragmentResultListener(OzLivenessSDK.Extra.REQUEST_CODE, this) { _, result ->
            setResult(result.getInt(OzLivenessSDK.Extra.EXTRA_RESULT_CODE), Intent().putExtras(result))
            finish()
        }
        if (savedInstanceState == null) {
            val actions = intent.getIntArrayExtra(OzLivenessSDK.Extra.EXTRA_ACTIONS)
                ?.map { OzAction.values()[it] }.orEmpty()
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, LivenessFragment.create(actions))
                .commit()
        }
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context, actions: List<OzAction>): Intent =
            Intent(context, LivenessActivity::class.java)
                .putExtra(OzLivenessSDK.Extra.EXTRA_ACTIONS, actions.map { it.ordinal }.toIntArray())
    }
}
