// Stand-in for the job processors' lockable priority queue: higher priority first, FIFO among equals.
package jetbrains.exodus.core.dataStructures;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class PriorityQueue<P extends Comparable<? super P>, E> implements Iterable<E> {
    private final ReentrantLock lock = new ReentrantLock();
    private final java.util.PriorityQueue<Entry<P, E>> entries = new java.util.PriorityQueue<>(
            Comparator.<Entry<P, E>, P>comparing(e -> e.priority).reversed().thenComparingLong(e -> e.order));
    private long order;

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    public void push(P priority, E element) {
        lock();
        try {
            entries.add(new Entry<>(priority, order++, element));
        } finally {
            unlock();
        }
    }

    public E pop() {
        lock();
        try {
            Entry<P, E> e = entries.poll();
            return e == null ? null : e.element;
        } finally {
            unlock();
        }
    }

    public int size() {
        lock();
        try {
            return entries.size();
        } finally {
            unlock();
        }
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public Iterator<E> iterator() {
        lock();
        try {
            List<Entry<P, E>> sorted = new ArrayList<>(entries);
            sorted.sort(entries.comparator());
            List<E> result = new ArrayList<>();
            sorted.forEach(e -> result.add(e.element));
            return result.iterator();
        } finally {
            unlock();
        }
    }

    private static final class Entry<P, E> {
        final P priority;
        final long order;
        final E element;

        Entry(P priority, long order, E element) {
            this.priority = priority;
            this.order = order;
            this.element = element;
        }
    }
}
