package unnamed;

/**
 * The editor panel under the name its callers use.
 */
public class GamePreview extends EditorPanel
{
    public GamePreview(SgfFile file)
    {
        super(file);
    }
}
