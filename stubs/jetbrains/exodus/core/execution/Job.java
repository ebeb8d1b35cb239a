// Stand-in for the job processors' unit of work.
package jetbrains.exodus.core.execution;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Job {
    private static final Logger log = LoggerFactory.getLogger(Job.class);
    private volatile Thread executingThread;

    protected abstract void execute() throws Throwable;

    public String getName() {
        return getClass().getSimpleName();
    }

    public Thread getExecutingThread() {
        return executingThread;
    }

    final void run() {
        executingThread = Thread.currentThread();
        try {
            execute();
        } catch (Throwable t) {
            log.error("Job " + getName() + " failed", t);
        } finally {
            executingThread = null;
        }
    }

    @Override
    public String toString() {
        return getName();
    }
}
