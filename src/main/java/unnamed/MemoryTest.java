package unnamed;

/**
 * Reports the heap in use on a daemon thread every period milliseconds, so it never holds up the
 * program.
 */
public class MemoryTest implements Runnable {
    private final int period;

    public MemoryTest(int period) {
        this.period = period;
        Thread t = new Thread(this, "MemoryTest");
        // As a daemon, the loop never keeps the program running.
        t.setDaemon(true);
        t.start();
    }

    public void run() {
        Runtime rt = Runtime.getRuntime();
        for (;;) {
            System.err.println("memory used: " + (rt.totalMemory() - rt.freeMemory())
                + " of " + rt.maxMemory());
            try {
                // A negative period makes sleep throw, ending the thread after one report.
                Thread.sleep(period);
            } catch (InterruptedException e) {
                // An interrupt is the only way the loop ends.
                return;
            }
        }
    }
}
