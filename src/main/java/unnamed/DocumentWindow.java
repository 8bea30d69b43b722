package unnamed;

/**
 * The editor panel under the name its callers use.
 */
public class DocumentWindow extends EditorPanel
{
    public DocumentWindow(SgfFile file)
    {
        super(file);
    }
}
