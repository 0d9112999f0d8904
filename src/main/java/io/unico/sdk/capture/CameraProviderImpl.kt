package io.unico.sdk.capture

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

class CameraProviderImpl : CameraProvider {
    override fun open(context: Context, screen: Class<out Activity>, extras: Bundle?) {
        val intent = Intent(context, screen)
        if (extras != null) intent.putExtras(extras)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
