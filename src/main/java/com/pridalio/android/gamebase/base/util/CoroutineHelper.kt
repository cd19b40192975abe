/*
 * Launches each coroutine in a fresh scope on the given dispatcher, but all of them share one
 * parent Job held in the companion. resetJob cancels every coroutine launched since the previous
 * reset, and later launches attach to the new Job.
 */
package com.pridalio.android.gamebase.base.util

import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CoroutineHelper {
    companion object {
        private var job: Job = Job()
        
        fun resetJob() {
            // Cancelling ends the running children. The Job is then replaced because a cancelled
            // parent would make every later launch start already cancelled.
            job.cancel()
            job = Job()
        }
    
        fun launch(block: suspend CoroutineScope.() -> Unit) = launchNamed(null, block = block)
    
        fun launchOn(dispatcher: CoroutineDispatcher, block: suspend CoroutineScope.() -> Unit) = launchNamed(null, dispatcher, block)
    
        // A null or empty name launches without a CoroutineName
        fun launchNamed(name: String?, dispatcher: CoroutineDispatcher = Dispatchers.Default, block: suspend CoroutineScope.() -> Unit) =
            CoroutineScope(dispatcher + job).launch(if (name.isNullOrEmpty()) EmptyCoroutineContext else CoroutineName(name), block = block)
    }
}
