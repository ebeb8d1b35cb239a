// Stand-in for a job processor with one thread of its own.
package jetbrains.exodus.core.execution;

import jetbrains.exodus.core.dataStructures.PriorityQueue;

import java.util.Comparator;

public class ThreadJobProcessor extends JobProcessor {
    private final String name;
    private final PriorityQueue<Integer, Job> pendingJobs = new PriorityQueue<>();
    private final java.util.PriorityQueue<Timed> timedJobs = new java.util.PriorityQueue<>(Comparator.comparingLong(t -> t.at));
    private final Thread thread;
    private volatile Job currentJob;
    private volatile boolean finished;

    public ThreadJobProcessor(String name) {
        this.name = name;
        thread = new Thread(this::loop, name);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public int getThreadCount() {
        return 1;
    }

    public PriorityQueue<Integer, Job> getPendingJobs() {
        return pendingJobs;
    }

    public Job getCurrentJob() {
        return currentJob;
    }

    @Override
    public synchronized void queue(Job job) {
        pendingJobs.push(0, job);
        notifyAll();
    }

    @Override
    public synchronized void queueAt(Job job, long millis) {
        timedJobs.add(new Timed(millis, job));
        notifyAll();
    }

    public synchronized void cancelTimed(Job job) {
        timedJobs.removeIf(t -> t.job == job);
    }

    public synchronized boolean holds(Job job) {
        if (job.equals(currentJob)) return true;
        for (Job j : pendingJobs) if (j.equals(job)) return true;
        for (Timed t : timedJobs) if (t.job.equals(job)) return true;
        return false;
    }

    @Override
    public int pendingJobs() {
        return pendingJobs.size();
    }

    @Override
    public synchronized int pendingTimedJobs() {
        return timedJobs.size();
    }

    @Override
    public synchronized void finish() {
        finished = true;
        notifyAll();
    }

    private void loop() {
        while (true) {
            Job job;
            synchronized (this) {
                while (true) {
                    if (finished) return;
                    long now = System.currentTimeMillis();
                    while (!timedJobs.isEmpty() && timedJobs.peek().at <= now) {
                        pendingJobs.push(0, timedJobs.poll().job);
                    }
                    job = pendingJobs.pop();
                    if (job != null) break;
                    long wait = timedJobs.isEmpty() ? 0 : timedJobs.peek().at - now;
                    try {
                        wait(wait);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                currentJob = job;
            }
            try {
                job.run();
            } finally {
                currentJob = null;
            }
        }
    }

    @Override
    public String toString() {
        return name;
    }

    private static final class Timed {
        final long at;
        final Job job;

        Timed(long at, Job job) {
            this.at = at;
            this.job = job;
        }
    }
}
