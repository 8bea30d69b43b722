package unnamed;

/**
 * Builds tool tip text.
 */
public class ToolTips {
    /**
     * Returns the text as HTML with its special characters escaped. With bold set the text is
     * bold; with multiLine set every line break starts a new line of the tip.
     */
    public static String format(String text, boolean bold, boolean multiLine) {
        StringBuffer sb = new StringBuffer("<html>");
        if (bold)
            sb.append("<b>");
        // The text must not be null. Escaping '&' as well as '<' and '>' stops the text from being
        // read as tags or entities.
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '&':
                sb.append("&amp;");
                break;
            case '\n':
                // Without multiLine a break becomes a space, so the words on either side of it
                // stay apart.
                sb.append(multiLine ? "<br>" : " ");
                break;
            default:
                sb.append(ch);
            }
        }
        if (bold)
            sb.append("</b>");
        return sb.append("</html>").toString();
    }
}
