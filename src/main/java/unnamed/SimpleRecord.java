/*
 * Builds a node tree whose nodes are GameBuilder objects. readNode and copyNode make each node
 * from a stream or from an existing node, readString turns three stream fields into a formatted
 * message, and resolveNode may attach an owner to the resolved node.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A {@link NodeTree} made of {@link GameBuilder} nodes.
 */
public class SimpleRecord extends NodeTree {
	// -------------------------------------------------------------------
	// === Constructors ===
	// -------------------------------------------------------------------

	/**
	 * Constructor
	 * 
	 * @param in the stream to read the tree from
	 */
	public SimpleRecord(Context context, int id, DataInputStream in)
			throws IOException {
		super(context, id, in);
	}
	
	public Node readNode(DataInputStream in, PropertyReader pr)
			throws IOException {
		return new GameBuilder(in, pr);
	}

	public Node copyNode(Node src) {
		return new GameBuilder((GameBuilder)src);
	}

	public String readString(DataInputStream inputStream)
			throws IOException {
		// Reads two bytes and then one short. The first byte decides how the short is shown: type
		// 2 with a short of 13 gives 6.5, and any other type keeps 13.
		final Object[] parts
			= new Object[] {
				new Integer(inputStream.readByte()),
				new Integer(inputStream.readByte()),
				null
			};
		final byte propertyType = ((Integer)parts[0]).byteValue();
		// Type 2 stores half units
		parts[2]
			= propertyType == 2
				? (Object)new Float(inputStream.readShort() * 0.5f)
				: new Integer(inputStream.readShort());
		return Strings.formatMessage(-1772731645, parts);
	}

	public Node resolveNode(Node src, Author newOwner) {
		final GameBuilder result = (GameBuilder)super.resolveNode(src, newOwner);
		// The owner is attached only when one is given, the source holds no property for it, and
		// the resolved node's kind is not NONE.
		if(newOwner != null
		&& src.getProperty(newOwner) == null
		&& result.getKind() != Constants.NONE) {
			result.attachOwner(newOwner);
		}
		return result;
	}
	
}
