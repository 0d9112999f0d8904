/*
 * Runs a callback once a given time has passed, built on Android's CountDownTimer with one-second
 * ticks that do nothing. Starting again replaces any running countdown, and cancelling stops it
 * without firing the callback.
 */
package io.unico.sdk.capture

import android.os.CountDownTimer

open class TimeoutTimer(
        
private val onTimeout: () -> Unit) : DocumentType {
        
        private var countDownTimer : CountDownTimer? = null 
        
        // Starts a new countdown that calls onTimeout when it runs out
        override fun startTimeout(timeoutMillis: Long) { 
                
                // Cancelling first means this object has at most one live countdown, so a restart
                // never fires an earlier onTimeout.
                cancelTimeout()
                countDownTimer  = TimeoutCountDown (timeoutMillis, 
                this) .apply { start() }
        }
        
        override fun cancelTimeout() { 
                countDownTimer ?. cancel()}
        
        private class TimeoutCountDown(
                
                correctDistance : Long, 
                private val owner: TimeoutTimer) : 
        CountDownTimer(
                correctDistance,
                1000L) {
                
                /**
                 * onFinish runs when the full duration elapses, unless cancelTimeout is called
                 * first.
                 */
                override fun onFinish() = owner.onTimeout()
                
                override fun onTick(correctPassword : Long) {
                        // no-op
                        }
        }
}
