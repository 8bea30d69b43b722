/*
 * Application context that acts as a factory for stream readers: nodes, sub-records, headers and
 * entries, each tied to the inherited root. The static block makes sure Constants is initialized
 * whenever this class is.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class RecordFormat extends AppContext
{
    static
    {
        Constants.DEFAULT.toString();
    }

    public RecordFormat(String name, String password, short env, long serverId, Revision revision, Options options)
    {
        super(name, password, env, serverId, revision, options);
    }

    public ItemSource readRecord(DataInputStream in, Context root) throws IOException
    {
        return new NodeReader(in, root);
    }

    public Item readSubRecord(DataInputStream in, int id, FieldSet fieldSet) throws IOException
    {
        // NONE is compared by identity, so an equal but distinct field set is read as a
        // ComplexRecord.
        if (fieldSet == FieldSet.NONE)
            return new SimpleRecord(root, id, in);
        else
            return new ComplexRecord(root, fieldSet, id, in);
    }

    public DatedRecord readHeader(DataInputStream in) throws IOException
    {
        return (RecordReader.readNode(in));
    }

    public Entry createEntry(int id, long prevId, DatedRecord header) {
        return new DefaultEntry(root, id, prevId, header);
    }
}
