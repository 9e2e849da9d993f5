/*
 * Reads two integers from a MathLink connection opened from the command-line arguments, sends back
 * their sum, then closes the link.
 */
import com.wolfram.jml.MLEnvironment;
import com.wolfram.jml.MLException;
import com.wolfram.jml.MLink;

// Adder
//
// JLinkApplication

public class Adder {
    public static void main(String[] argv) throws MLException {
        MLEnvironment env = new MLEnvironment();

        MLink lk = env.openArgv(argv);

        try {
            lk.putInteger(lk.getInteger() + lk.getInteger());
        } finally {
            lk.close();
        }
    }
}
