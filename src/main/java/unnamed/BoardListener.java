/*
 * Callback that receives an Event; boards, the host and image loaders notify their observers
 * through it.
 */
package unnamed;

public
interface BoardListener
{
    void onEvent(Event e);
}
