/*
 * Sends two expressions to a kernel and prints each result as text. main opens a link from the
 * command-line arguments or builds a MathKernel, writes each EvaluatePacket, skips packets until
 * the return packet (3), and passes the link to packetToString. That method reads one expression
 * recursively by its type code: a function becomes head[arg, arg], strings are quoted through
 * escape, and reals, integers and symbols come back as their text via getString.
 */
import com.wolfram.jml.MLEnvironment;
import com.wolfram.jml.MLException;
import com.wolfram.jml.MLink;
import com.wolfram.jml.util.MathKernel;

public class PacketToString
{
    public static void main( String argv[] ) throws MLException
    {
        MLEnvironment env = new MLEnvironment();
        MLink         ml;

        if ( argv.length > 0)
            ml = env.openArgv(argv);
        else
            ml = new MathKernel(env);

        try
        {
            ml.putFunction( "EvaluatePacket", 1);
                // putNext with 70 and putArgCount 1 write a function whose head is itself an
                // expression, Derivative[1], giving Derivative[1][f].
                ml.putNext(    70 );
                ml.putArgCount( 1 );
                    ml.putFunction( "Derivative", 1 );
                        ml.putInteger( 1 );
                    ml.putSymbol( "f" );
            ml.endPacket();

            // skip to the return packet
            while ( ml.nextPacket() != 3 )
                ml.newPacket();

            System.out.println( packetToString( ml ) );

            
            // The second request is Expand[Power[Plus[x, 5], 4]], that is (x + 5)^4 expanded.
            ml.putFunction(    "EvaluatePacket", 1);
                ml.putFunction( "Expand", 1);
                    ml.putFunction( "Power", 2);
                        ml.putFunction( "Plus", 2 );
                            ml.putSymbol(  "x" );
                            ml.putInteger( 5 );
                        ml.putInteger( 4 );
            ml.endPacket();
            
            while ( ml.nextPacket() != 3 )
                ml.newPacket();

            System.out.println( packetToString( ml ) );
        }
        finally
        {
            ml.close();
        }
    }
    
    static String packetToString( MLink ml ) throws MLException
    {
        int type = ml.getNext();
        
        switch ( type )
        {
          case 70: // function
            {
                // The argument count is read before the head, and the head is read recursively, so
                // a compound head prints as Derivative[1][f].
                int    n       = ml.getArgCount();
                String head    = packetToString( ml );
                String result  = head + "[";
            
                // Every argument but the last gets a trailing comma: for n = 3 this gives head[a,
                // b, c], and for n = 0 just head[].
                for ( int i = 0; i < n - 1; i++ )
                    result += packetToString( ml ) + ", ";

                if ( n >= 1 )
                    result += packetToString( ml );
                result += "]";
                return result;
            }

          case 34: // string
            {
                return "\"" + escape( ml.getString() ) + "\"";
            }

          case 42: // real
            {
                return ml.getString();
            }

          case 43: // integer
            {
                return ml.getString();
            }

          case 35: // symbol
            {
                return ml.getString();
            }

          default:
            // Any other type code stops the conversion with an exception.
            throw new MLException( "unknown type" );
        }
    }

    /**
     * Escapes backslash, quote, CR, LF and tab so the text reads as a string literal; a tab, for
     * example, becomes a backslash followed by t.
     */
    static String escape( String s )
    {
        StringBuffer result = new StringBuffer( s.length() );

        for ( int i = 0; i < s.length(); i++ )
            switch ( s.charAt(i) )
            {
            case '\\':
                result.append("\\\\");
                break;
            case '\r':
                result.append("\\r");
                break;
            case '\n':
                result.append("\\n");
                break;
            case '\t':
                result.append("\\t");
                break;
            case '\"':
                result.append("\\\"");
                break;
            default:
                result.append( s.charAt(i) );
                break;
            }

        return result.toString();
    }
}
