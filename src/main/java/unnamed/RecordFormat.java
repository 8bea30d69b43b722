package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class RecordFormat extends AppContext
{
    static
    {
        // Touching Constants.DEFAULT makes sure that class is initialised before any RecordFormat
        // is used.
        Constants.DEFAULT.toString();
    }

    public RecordFormat(String key, String name, short revision, long date, Revision revInfo, Options options)
    {
        super(key, name, revision, date, revInfo, options);
    }

    public ItemSource readRecord(DataInputStream in, Context root) throws IOException
    {
        return new NodeReader(in, root);
    }

    public Item readSubRecord(DataInputStream in, int type, FieldSet descPresent) throws IOException
    {
        // Identity check: a FieldSet that is only equal to NONE, but not the same object, still
        // goes down the ComplexRecord path.
        if (descPresent == FieldSet.NONE)
            return new SimpleRecord(root, type, in);
        else
            return new ComplexRecord(root, descPresent, type, in);
    }

    public DatedRecord readHeader(DataInputStream in) throws IOException
    {
        return (RecordReader.readNode(in));
    }

    public Entry createEntry(int id, long prevId, DatedRecord header) {
        return new DefaultEntry(root, id, prevId, header);
    }
}
