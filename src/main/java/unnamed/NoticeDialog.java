package unnamed;

import javax.swing.JFrame;

/**
 * A notice frame over a game window showing the value the server sent with the notice.
 */
public class NoticeDialog extends ActionRequest {
    public NoticeDialog(JFrame parent, Integer value) {
        // A null value reaches String.valueOf(Object) and shows as the text null.
        super(Strings.get(-903340709), String.valueOf(value), 1, parent);
    }
}
