package unnamed;

import java.util.LinkedList;

public class TaskQueue {
    private LinkedList tasks;
    private boolean closed;

    private int threshold;

    public final void post(Runnable r) {
        submit(r, false);
    }

    public void submit(Runnable r, boolean overflow) {
        synchronized (this) {
            if (!closed) {
                // A plain post always queues. An overflow task queues only while fewer than
                // threshold tasks wait; otherwise it runs at once on its own daemon thread. After
                // closing, tasks are dropped.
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
