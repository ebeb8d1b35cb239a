// Stand-in for a job processor that hands jobs on to several one-thread processors.
package jetbrains.exodus.core.execution;

import java.util.function.Consumer;

public class MultiThreadDelegatingJobProcessor extends JobProcessor {
    private final ThreadJobProcessor[] processors;

    public MultiThreadDelegatingJobProcessor(String name, int threadCount) {
        processors = new ThreadJobProcessor[threadCount];
        for (int i = 0; i < threadCount; i++) {
            processors[i] = new ThreadJobProcessor(name + "-" + i);
        }
    }

    @Override
    public int getThreadCount() {
        return processors.length;
    }

    public Job[] getCurrentJobs() {
        Job[] jobs = new Job[processors.length];
        for (int i = 0; i < processors.length; i++) {
            jobs[i] = processors[i].getCurrentJob();
        }
        return jobs;
    }

    public void forEachSubProcessor(Consumer<ThreadJobProcessor> action) {
        for (ThreadJobProcessor processor : processors) {
            action.accept(processor);
        }
    }

    public void cancelTimed(Job job) {
        for (ThreadJobProcessor p : processors) p.cancelTimed(job);
    }

    /**
     * Whether an equal job is running, queued or timed on any thread.
     */
    public boolean holds(Job job) {
        for (ThreadJobProcessor p : processors) if (p.holds(job)) return true;
        return false;
    }

    private ThreadJobProcessor leastBusy() {
        ThreadJobProcessor best = processors[0];
        for (ThreadJobProcessor p : processors) {
            if (p.pendingJobs() + (p.getCurrentJob() == null ? 0 : 1) < best.pendingJobs() + (best.getCurrentJob() == null ? 0 : 1)) {
                best = p;
            }
        }
        return best;
    }

    @Override
    public void queue(Job job) {
        leastBusy().queue(job);
    }

    @Override
    public void queueAt(Job job, long millis) {
        processors[Math.floorMod(job.hashCode(), processors.length)].queueAt(job, millis);
    }

    @Override
    public int pendingJobs() {
        int n = 0;
        for (ThreadJobProcessor p : processors) n += p.pendingJobs();
        return n;
    }

    @Override
    public int pendingTimedJobs() {
        int n = 0;
        for (ThreadJobProcessor p : processors) n += p.pendingTimedJobs();
        return n;
    }

    @Override
    public void finish() {
        for (ThreadJobProcessor p : processors) p.finish();
    }
}
