/*
 * Three calls: start, schedule a Runnable, and stop.
 */
package unnamed;

public interface Revision
{
    public void start();
    public void schedule(Runnable r);
    public void stop();
}
