// Stand-in for the job processors: run queued jobs on their threads, timed jobs when they fall due.
package jetbrains.exodus.core.execution;

public abstract class JobProcessor {
    public abstract int getThreadCount();

    public abstract void queue(Job job);

    public abstract void queueAt(Job job, long millis);

    public abstract int pendingJobs();

    public abstract int pendingTimedJobs();

    public abstract void finish();
}
