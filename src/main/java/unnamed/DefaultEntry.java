/*
 * Reads an entry body by decoding typed values until the stream reports nothing available, storing
 * each under 0x82.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class DefaultEntry extends Entry
{
	public DefaultEntry(Context context, int id, long timestamp, DatedRecord record)
	{ super(context, id, timestamp, record); }

	public void readBody(DataInputStream in) throws IOException
	{
		while (in.available() > 0)
			addValue(0x82, TypedValue.readValue(in, in.readByte(), 0));
	}

}
