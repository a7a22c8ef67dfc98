package com.zallavex.spns.client.android;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A ThreadPoolExecutor -based task executor that runs jobs on a single background thread and
 * reports their completion to a Looper using a Handler.
 */
class SPNSExecutor extends ThreadPoolExecutor {

    private final static TimeUnit UNIT = TimeUnit.SECONDS;

    /**
     * Reference to the handler on the Looper of this Executor.
     */
    private final Handler handler;

    SPNSExecutor() {
        // Zero core threads and at most one thread, with an unbounded queue: tasks run one at a
        // time, and the thread exits after 30 idle seconds.
        super(0, 1, 30, UNIT, new LinkedBlockingQueue<Runnable>(),
              new SPNSExecutorThreadFactory());
        // The Looper is captured on the constructing thread, so callbacks go to that thread, or to
        // the main thread if it has no Looper.
        Looper looper = getLooper();
        // Listener callbacks are posted to this Looper.
        handler = new Handler(looper);
    }

    /**
     * Get the Looper bound to the current thread, or the main Looper if there is none.
     */
    private static Looper getLooper() {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        return looper;
    }

    /**
     * Submit a new Callable for execution. The listener, if any, is called on the handler's
     * Looper thread.
     */
    <ResultType extends ListenerType, ListenerType> void submit(
            Callable<ResultType> task, SPNSListener<ListenerType> listener) {
        FutureTask<ResultType> future = new SPNSExecutorFutureTask<>(task, listener);
        execute(future);
    }

    /**
     * Subclass of a FutureTask that reports its result or failure to an
     * SPNSListener<ListenerType>.
     *
     * @param <ResultType>   the type of the callable's result
     * @param <ListenerType> the type expected by the listener, a supertype of ResultType
     */
    private class SPNSExecutorFutureTask<ResultType extends ListenerType, ListenerType>
            extends FutureTask<ResultType> {

        final SPNSListener<ListenerType> listener;

        /**
         * Constructs a SPNSExecutorFutureTask with a callback.
         *
         * @param callable the callable task
         * @param listener the completion callback, may be null
         */
        public SPNSExecutorFutureTask(Callable<ResultType> callable,
                                      SPNSListener<ListenerType> listener) {
            super(callable);
            this.listener = listener;
        }

        @Override
        protected void done() {
            // done() runs on the worker thread once the task finishes, whether it succeeded,
            // failed or was cancelled.
            super.done();

            // If the task has no listener, do not try to access results.
            if (listener != null) {
                try {
                    // get() does not block here, because the task has already completed.
                    final ResultType result = get();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result);
                        }
                    });
                } catch (ExecutionException | InterruptedException e) {
                    Throwable throwable = e;
                    if (e instanceof ExecutionException) {
                        // The task's own exception is unwrapped from ExecutionException so that
                        // the listener gets the real cause.
                        if (e.getCause() != null) {
                            throwable = e.getCause();
                        }
                    }
                    final Throwable reason = throwable;

                    // A cancelled task makes get() throw CancellationException, which this catch
                    // does not handle, so the listener is not called in that case.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(reason);
                        }
                    });
                }
            }
        }
    }

    /**
     * A ThreadFactory that creates named, low-priority daemon threads.
     */
    private static class SPNSExecutorThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("SPNS background thread");
            // Daemon threads do not keep the process alive, and minimum priority keeps background
            // work from competing with the UI.
            thread.setDaemon(true);
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    }
}
