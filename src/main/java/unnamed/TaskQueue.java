/*
 * Feeds tasks to the worker thread started by the constructor through a list guarded by the
 * object's monitor. An overflow submit runs on its own daemon thread once threshold or more tasks
 * wait, and anything submitted while closed is dropped.
 */
package unnamed;

import java.util.LinkedList;

public class TaskQueue {
    private LinkedList tasks = new LinkedList();
    private boolean closed;

    private int threshold;

    /**
     * Starts the daemon thread that runs posted tasks one at a time, in the order they were queued.
     */
    public TaskQueue() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    Runnable r;
                    synchronized (TaskQueue.this) {
                        while (tasks.isEmpty()) {
                            try {
                                // wait releases the lock until submit calls notify; the loop
                                // rechecks against spurious wakeups, and an interrupt ends the
                                // worker.
                                TaskQueue.this.wait();
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                        r = (Runnable) tasks.removeFirst();
                    }
                    // The task runs outside the lock so submit is not blocked meanwhile; an
                    // exception it throws ends the worker thread.
                    r.run();
                }
            }
        }, "ThreadPool");
        t.setDaemon(true);
        t.start();
    }

    public final void post(Runnable r) {
        submit(r, false);
    }

    public void submit(Runnable r, boolean overflow) {
        synchronized (this) {
            if (!closed) {
                if (!overflow || threshold > tasks.size()) {
                    tasks.add(r);
                    notify();
                } else {
                    Thread t = new Thread(r, "ThreadPool-temp");
                    t.setDaemon(true);
                    t.start();
                }
            }
        }
    }
}
