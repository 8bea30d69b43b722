package unnamed;

import java.util.Collection;
import java.util.HashMap;

/**
* Holds the authors by name and fires an event when one is added or removed.
*/
public class ItemRegistry extends StateEventSource {

  private final HashMap entries = new HashMap();

  /** Adds an author. 
   * 
   * @param author the value to add.
   *        The {@link Author#touch()} method will be invoked
   *        if its name was not registered before.
   */
  public void register(Author author) {
    // A name already present is replaced by the new author silently, without firing an event or
    // calling touch.
    if (entries.put(author.name, author) == null) {
      fire(6, author);
      author.touch();
    }
  }

  /** Removes an author.
   * 
   * @param author is the value to remove.
   *        The {@link Author#touch()} method will be invoked
   *        if it is in this registry.
   */
  public void unregister(Author author) {
    // Removal goes by name only, so a different author with the same name is removed too.
    if (entries.remove(author.name) != null) {
      fire(7, author);
      author.touch();
    }
  }

  /** Returns whether the value is used as a key in this registry.
   * @see #contains(Author)
   */
  public boolean containsName(String name) {
    return entries.containsKey(name);
  }

  /** Returns whether the author's name is used as a key in this registry.
   * @see #containsName(String)
   */
  public boolean contains(Author author) {
    return entries.containsKey(author.name);
  }

  public Collection getItems() {
    // This is a live view of the map, so it changes with later register and unregister calls.
    return entries.values();
  }
}
