package org.jallavex.spreaded.data

import android.util.Log
import kotlin.Result
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Class that handles async job in background and main thread
 *
 */
object CoroutineHandler {

    private val context: CoroutineDispatcher = Dispatchers.IO

    /**
     * SupervisorJob keeps one failing job from cancelling the others; launch failures are only
     * logged by the handler, not rethrown.
     */
    private val customScope = CoroutineScope(
        context +
                SupervisorJob() +
                CoroutineExceptionHandler { _, exception ->
                    Log.e(
                        "CoroutineHandler",
                        "Exception thrown inside a coroutine job!",
                        exception
                    )
                })

    /**
     * This function allows to launch a coroutine on a background thread
     *
     * @param block The lambda function block in which the code will execute
     * @return A [Job] object to be able to have a job controller
     */
    fun launchOnBackground(block: suspend CoroutineScope.() -> Unit): Job =
        customScope.launch(context, block = block)

    /**
     * This function allows to execute async lambda which has a return value
     *
     * @param block The lambda function block in which the code will execute
     * @return [Deferred] to be able to retrieve the block result
     */
    fun <T> doAsync(block: suspend CoroutineScope.() -> T): Deferred<T> =
        customScope.async(context, block = block)

    /**
     * Launch a block of code on the main/UI thread
     *
     * @param block The lambda function block in which the code will execute
     * @return A [Job] object to be able to have a job controller
     */
    fun runOnMainThread(block: suspend CoroutineScope.() -> Unit): Job =
        CoroutineScope(Dispatchers.Main).launch(block = block)

    /**
     * Run a remote job and handle their response(s)
     *
     * @param block The lambda block to run (that can throw an exception)
     * @param resultBlock The block that receives the outcome of [block] contained in a [Result]
     */
    fun <T> doRemoteJob(
        block: suspend CoroutineScope.() -> T,
        resultBlock: (Result<T>) -> Unit,
    ) {
        // The result callback always runs on the main thread, while block runs on the IO
        // dispatcher.
        launchOnBackground {
            try {
                val result = block()
                runOnMainThread { resultBlock(Result.success(result)) }
            } catch (exception: Throwable) {
                // Catching Throwable also catches CancellationException, so a cancelled job still
                // reports a failure to resultBlock.
                runOnMainThread { resultBlock(Result.failure(exception)) }
            }
        }
    }

}
