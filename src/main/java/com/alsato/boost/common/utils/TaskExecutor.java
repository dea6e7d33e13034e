package com.alsato.boost.common.utils;

import androidx.annotation.Nullable;

import com.welvelix.common.ThLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A model of a master to allocated tasks to executor. All tasks use the threads in this executor to run, then
 * notify back to the master when task is done.
 */
public class TaskExecutor {

    private static final ThLogger logger = ThLogger.forClass(TaskExecutor.class);

    private ExecutorService executor;
    private int threadCount;
    private TaskProvider taskProvider;

    /**
     * threadCount sets both the pool size and the size of the first batch. newFixedThreadPool
     * throws IllegalArgumentException unless it is positive.
     */
    public TaskExecutor(int threadCount, TaskProvider taskProvider) {
        this.threadCount = threadCount;
        this.taskProvider = taskProvider;
        this.executor = Executors.newFixedThreadPool(threadCount);
    }

    /**
     * Starts up to threadCount tasks, and each finished task then pulls the next one itself. If
     * nothing can start, the pool is shut down at once.
     */
    private boolean dispatchTasks() {
        boolean dispatched = false;
        for (int i = 0; i < threadCount; ++i) {
            Task task;
            // Provider calls are serialized on this executor's monitor, the same lock TaskRunnable
            // uses.
            synchronized (this) {
                task = taskProvider.nextTask();
            }
            if (task == null) {
                break;
            }
            dispatched = true;
            TaskRunnable runnable = new TaskRunnable(task);
            executor.execute(runnable);
        }

        if (!dispatched) {
            executor.shutdown();
            executor.shutdownNow();
        }

        return dispatched;
    }

    /**
     * Run all tasks until there are no more tasks to execute.
     *
     * @return whether all task done without interrupted
     */
    public final boolean waitForCompletion() {
        // Returns true when there was nothing to run. Otherwise it returns false on the 10-hour
        // timeout or on interrupt. The pool ends only through a shutdown in onTaskDone, so a
        // provider that never reports done makes this wait the full time.
        boolean hasTaskExecuted = dispatchTasks();
        if (hasTaskExecuted) {
            boolean allTaskExecuted = false;
            try {
                allTaskExecuted = executor.awaitTermination(10, TimeUnit.HOURS);
            } catch (InterruptedException e) {
                logger.logThrowable(e);
            }
            return allTaskExecuted;
        }
        return true;
    }

    final class TaskRunnable implements Runnable {

        private Task task;

        TaskRunnable(Task task) {
            this.task = task;
        }

        @Override
        public void run() {
            logger.logDebug("Task start, "  + Thread.currentThread().getName());
            task.execute();
            onTaskDone();
            logger.logDebug("Task end, " + Thread.currentThread().getName());
        }

        /**
         * Records the task under the lock, then either shuts down (all done or cancelled) or
         * chains the next task on the same pool. A null next task ends only this thread's chain.
         */
        private void onTaskDone() {
            synchronized (TaskExecutor.this) {
                taskProvider.recordTaskDone(task);
            }
            if (taskProvider.allTasksDone()) {
                // Check, lock, check again, so only one runnable performs the shutdown.
                // shutdownNow interrupts tasks that are still running.
                if (!executor.isShutdown()) {
                    synchronized (TaskExecutor.this) {
                        if (!executor.isShutdown()) {
                            executor.shutdown();
                            executor.shutdownNow();
                        }
                    }
                }
                logger.logDebug("All tasks done!");
            } else if (taskProvider.isCancelled()) {
                if (!executor.isShutdown()) {
                    synchronized (TaskExecutor.this) {
                        if (!executor.isShutdown()) {
                            executor.shutdown();
                            executor.shutdownNow();
                        }
                    }
                }
                logger.logDebug("Tasks cancelled!");
            } else {
                Task nextTask;
                synchronized (TaskExecutor.this) {
                    nextTask = taskProvider.nextTask();
                }
                if (nextTask != null) {
                    TaskRunnable runnable = new TaskRunnable(nextTask);
                    executor.execute(runnable);
                } else {
                    logger.logDebug("No more tasks to do.");
                }
            }
        }
    }

    /**
     * A model to describe how to execute the task when it is called.
     */
    public abstract static class Task {

        /**
         * Does your major concrete work here.
         * A Task object provides the atomic work of the executor, and might be executed in multi-threads.
         * Task object must be self-contained and self-controlled.
         */
        public abstract void execute();
    }

    /**
     * A interface defined the behavior of a task provider.
     */
    public interface TaskProvider {

        /**
         * If has next executable task return it, otherwise return null.
         */
        @Nullable
        Task nextTask();

        /**
         * Indicate that the specified task has been done.
         */
        void recordTaskDone(Task task);

        /**
         * Called by TaskRunnable to check if has done all tasks.
         *
         * The executor will determine when all tasks are done by this function.
         * Once this function returns true, it will see as all tasks are done and stop working.
         * By implementing this function, task provider can decide when to stop task loop.
         */
        boolean allTasksDone();

        /**
         * Called by TaskRunnable to check is mission cancelled.
         *
         * @return true if do not want to continue doing more work.
         */
        boolean isCancelled();
    }
}
