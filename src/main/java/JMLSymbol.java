/*
 * Holds a symbol name for a link: get builds one from getSymbol, put sends it back with putSymbol,
 * getSymbolName and toString return the stored name, and getType reports 35.
 */
import com.wolfram.jml.MLException;
import com.wolfram.jml.MLink;

/**
 * represents a symbol
 */
public class JMLSymbol extends JMLExpression
{
    private String s;

    public JMLSymbol(String value)
    {
        super();
        s = value;
    }

    public static JMLSymbol get(MLink link)
        throws MLException
    {
        return new JMLSymbol( link.getSymbol());
    }

    public void put(MLink link)
        throws MLException
    {
        link.putSymbol(s);
    }

    public String getSymbolName()
    {
        return s;
    }

    public int getType()
    {
        return 35;
    }

    public String toString()
    {
        return s;
    }
}
