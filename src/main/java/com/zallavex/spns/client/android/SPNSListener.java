package com.zallavex.spns.client.android;

/**
 * The general interface for an asynchronous operation listener.
 * The listener methods are called on the Looper thread of the executor that ran the task.
 *
 * @param <ResultType> the type of successful result expected
 * @see SPNSTaskListener
 */
interface SPNSListener<ResultType> {
    /**
     * Called when the task is completed successfully.
     *
     * @param result the result of the operation
     */
    void onSuccess(ResultType result);

    /**
     * Called when the task fails.
     *
     * @param cause a throwable that reports the cause of failure
     */
    void onFailure(Throwable cause);
}
