import com.wolfram.jml.MLException;
import com.wolfram.jml.MLink;

/**
 * represents a string
 */
public class JMLString extends JMLExpression
{
    private String s;

    public JMLString(String value)
    {
        super();
        s = value;
    }

    public void put(MLink link)
        throws MLException
    {
        link.putString(s);
    }

    public int getType()
    {
        // 34 is the code PacketToString handles as a string.
        return 34;
    }

    public String toString()
    {
        return "\"" + s + "\"";
    }
}
