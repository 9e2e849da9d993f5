import com.wolfram.jml.MLException;
import com.wolfram.jml.MLMark;
import com.wolfram.jml.MLink;

/**
 * representation of Real type sent as String.
 */
public class JMLRealString extends JMLReal
{
    private String  s;
    /**
     * When false, the base double is only the 0.0 placeholder, and getDouble throws rather than
     * return it.
     */
    private boolean converted;

    // constructor without a double
    public JMLRealString( String value)
    {
        super(0.0);
        s = value;
        converted = false;
    }

    // constructor with a double
    public JMLRealString( String value, double d)
    {
        super(d);
        s = value;
        converted = true;
    }

    //  Try fetching it both ways.  If the double can be interpreted, then return it; otherwise just return
    //  the string
    public static JMLReal get(MLink link) throws MLException
    {
        MLMark mark   = link.createMark();
        JMLReal result = null;
        
        try {
            // try the string first
            String strValue = link.getString();
            // Rewind so the same token can be read again as a double. The mark is destroyed in
            // finally on every path.
            link.seekMark(mark, 0);
        
            // if that went okay, then try it as a double.  If that fails, then it
            // will go to the catch and create a JMLRealString
            double dValue = link.getDouble(); 
            result = new JMLRealString( strValue, dValue);
        } catch (MLException ex) {
            // The double read failed, so rewind and keep only the text, leaving converted false.
            link.seekMark(mark, 0);
            result = new JMLRealString(link.getString());
        } finally {
            link.destroyMark(mark);
        }
        return result;
    }

    //  Put the type and then the string *always*
    public void put( MLink link) throws MLException
    {
        // The text is sent even when converted is true, so the spelling that was received is what
        // goes out.
        link.putType( 42);
        link.putString( s);
    }


    //  as the double value, if able to be converted; otherwise throw the java.lang exception
    public double getDouble()
    {
        if (!converted)
            throw new NumberFormatException( "Unable to convert " + s + " to a double");
        return super.getDouble();
    }

    public String toString()
    {
        return s;
    }

}
