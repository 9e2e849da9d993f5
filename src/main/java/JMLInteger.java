/*
 * Integer atom holding a Java int, written with putInteger and reported as type 43.
 */
import com.wolfram.jml.MLink;

public class JMLInteger extends JMLExpression {
    private int i;

    public JMLInteger(int i) {
        this.i = i;
    }

    public static JMLInteger get(MLink lk) throws com.wolfram.jml.MLException {
        // Raw type 43 goes to JMLIntegerString, which keeps the token text and falls back to it
        // when getInteger fails.
        if (lk.getRawType() == 43) {
            return JMLIntegerString.get(lk);
        } else {
            return new JMLInteger(lk.getInteger());
        }
    }

    public void put(MLink lk) throws com.wolfram.jml.MLException {
        lk.putInteger(i);
    }

    public int getInteger() {
        return i;
    }

    public int getType() {
        return 43;
    }

    public String toString() {
        return Integer.toString(i);
    }
}
