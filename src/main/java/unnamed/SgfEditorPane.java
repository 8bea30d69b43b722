package unnamed;

/**
 * The editor panel under the name its callers use.
 */
public class SgfEditorPane extends EditorPanel
{
    public SgfEditorPane(SgfFile file)
    {
        super(file);
    }
}
