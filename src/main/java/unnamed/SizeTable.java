/*
 * getValue returns the public sizeValue field, which nothing here sets, so it starts at 0.
 */
package unnamed;

public class SizeTable extends BaseTable
{

    public SizeTable()
    {
    }

    public int getValue()
    {
        return sizeValue;
    }

    public static final int SIZES[] = {
        4, 36, 112, 192, 352, 1, 1, 1
    };
    public int sizeValue;

}
