/*
 * Wraps a double for reading from and writing to a link, with getType reporting 42. When the
 * link's raw type is 42, get hands reading to JMLRealString.get, so the text form is kept as well
 * as the value.
 */
import com.wolfram.jml.MLException;
import com.wolfram.jml.MLink;

public class JMLReal extends JMLExpression
{
    private double d;

    public JMLReal(double value)
    {
        super();
        d = value;
    }

    public static JMLReal get(MLink link)
        throws MLException
    {
        if (link.getRawType() == 42) {
            return JMLRealString.get(link);
        } else {
            return new JMLReal(link.getDouble());
        }
    }

    public void put(MLink link)
        throws MLException
    {
        link.putDouble(d);
    }

    public double getDouble()
    {
        return d;
    }

    public int getType()
    {
        return 42;
    }

    public String toString()
    {
        return Double.toString(d);
    }
}
