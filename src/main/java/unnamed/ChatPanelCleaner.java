package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

/**
 * Callback to timer that fires a while after a ChatPanel is closed.
 * Removes this entry from the cache if it's still there.
 * @see ChatPanel
 */
public class ChatPanelCleaner implements ActionListener
{
	private final HashMap cache;
	public final BoardView panel;
	private final String key;

	public ChatPanelCleaner(HashMap cache, BoardView view, String key)
	{
		this.cache = cache;
		this.panel = view;
		this.key = key;
	}

	public void actionPerformed(ActionEvent e)
	{
		// The identity check leaves alone an entry that a newer cleaner has put under the same
		// key.
		if (cache.get(key) == this)
		{
			cache.remove(key);
		}
	}
}
