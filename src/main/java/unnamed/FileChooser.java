package unnamed;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Asks for a file to open or save; each method returns null when the user cancels. The folder
 * of the last file chosen is offered next time.
 */
public abstract class FileChooser {
    /**
     * Shared by all dialogs; null until a file has been approved.
     */
    private static File lastDir;

    /**
     * @param start the file or folder to start from, or null for the last folder used
     * @param save true to ask for a file to save to
     */
    public static File showDialog(Component parent, String title, File start, boolean save) {
        // A null folder makes JFileChooser open in the user's default directory.
        JFileChooser fc = new JFileChooser(lastDir);
        fc.setDialogTitle(title);
        if (start != null) {
            // A folder opens as given; a file opens its folder with the file preselected.
            if (start.isDirectory())
                fc.setCurrentDirectory(start);
            else
                fc.setSelectedFile(start);
        }
        int result = save ? fc.showSaveDialog(parent) : fc.showOpenDialog(parent);
        // Cancel and error both give null and leave lastDir as it was.
        if (result != JFileChooser.APPROVE_OPTION)
            return null;
        File f = fc.getSelectedFile();
        lastDir = f.getParentFile();
        return f;
    }

    public static File chooseFile(Component parent, String title, File start, boolean save) {
        return showDialog(parent, title, start, save);
    }

    public static File chooseFile(Component parent, String title, String start, boolean save) {
        // A null start name falls back to the last folder used.
        return showDialog(parent, title, start == null ? null : new File(start), save);
    }
}
