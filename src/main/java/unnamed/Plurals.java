package unnamed;

import java.util.Locale;

/**
 * Picks the plural form of a number for the messages that choose their wording by it: 0 for the
 * singular, 1 for the plural.
 */
public class Plurals {
    public static int formIndex(double value, Locale locale) {
        String lang = locale.getLanguage();
        // French and Brazilian Portuguese use the singular below two.
        if (lang.equals("fr") || (lang.equals("pt") && "BR".equals(locale.getCountry())))
            return value < 2 ? 0 : 1;
        // Elsewhere only exactly 1 is singular, so 0 and 1.5 take the plural, while in French both
        // are singular.
        return value == 1 ? 0 : 1;
    }
}
