/*
 * Localized formatter that turns integers into text by choosing message ids and passing arguments
 * to the inherited lookups. It also reports fixed range constants. Several public methods are
 * aliases that only forward to others. The static block registers with Attribute when the class is
 * initialized.
 */
package unnamed;

import java.util.Locale;

public class LocalizedFormat extends LocalizedBase
{
    static
    {
        Attribute.register(33, 130);
    }

    public LocalizedFormat(String name, Locale loc, boolean tmp)
    {
        super(name, loc, tmp);
    }

    public String formatValue(int v, boolean compact, boolean includeZero)
    {
        return Formatter.format(this, v, compact, includeZero);
    }

    /**
     * The negative and positive forms of 16384, 16385 and 16388 share a message; 0, 16386, 16387
     * and 16389 each have their own; every other value uses the default id.
     */
    public String getRankName(int v)
    {
        int id;

        switch (v)
        {
            case -16388:
            case 16388:
                id = -669080768;
                break;
            case -16385:
            case 16385:
                id = -669080769;
                break;
            case -16384:
            case 16384:
                id = -669080767;
                break;
            case 0:
                id = -669080766;
                break;
            case 16386:
                id = -669080771;
                break;
            case 16387:
                id = -669080764;
                break;
            case 16389:
                id = -669080765;
                break;
            default:
                id = -669080770;
                break;
        }

        // The arguments are a sign selector (0 for positive, 1 for zero or negative) and half the
        // absolute value. For example, v = -5 gives (1, 2.5).
        return lookup(id, new Object[]
            {
                new Integer(v > 0 ? 0 : 1),
                new Float(Math.abs(v * 0.5))
            });
    }

    /**
     * Division truncates toward zero, so only months from -3099 to 899 give indices 1 to 39. For
     * example, 250 maps to index 33, while -3100 maps to 0 and returns "".
     */
    public String getMonthName(int months)
    {
        int index = months / 100 + 31;

        return index <= 0 || index > 39
                ? ""
                : lookupMonth(index);
    }

    public int getMaxValue()
    {
        return (100);
    }

    public short getMinValue()
    {
        return (-3100);
    }

    public short getDefaultValue()
    {
        return (1900);
    }

    /**
     * The message id is a fixed base offset by the field set's typeId.
     */
    public String getFieldName(FieldSet desc)
    {
        return lookupName(-1388380729 + desc.typeId);
    }

    public int getSeed()
    {
        return (335551974);
    }

    /**
     * The aliases from here down only forward, so overriding a named method also changes its
     * alias.
     */
    public String format(int v, boolean compact, boolean includeZero)
    {
        return formatValue(v, compact, includeZero);
    }

    public String getName(int v)
    {
        return getRankName(v);
    }

    public String formatToken(FieldSet desc)
    {
        return getFieldName(desc);
    }

    public int getSize()
    {
        return getMaxValue();
    }

    public String getDescription(int v)
    {
        return getMonthName(v);
    }

    public int getCount()
    {
        return getMaxValue();
    }

    public short getFirstShort()
    {
        return getMinValue();
    }

    public short getSecondShort()
    {
        return getDefaultValue();
    }
}
