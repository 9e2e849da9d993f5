/*
 * Integer atom that keeps the token's text beside an int, with converted recording whether the int
 * is valid. get reads the text, rewinds through a mark and tries getInteger; put always resends
 * the text under the integer type.
 */
import com.wolfram.jml.MLink;

public class JMLIntegerString extends JMLInteger {
    private String s;
    private boolean converted;

    public JMLIntegerString(String s) {
        super(0);
        this.s = s;
        converted = false;
    }

    public JMLIntegerString(String s, int val) {
        super(val);
        this.s = s;
        converted = true;
    }

    public static JMLInteger get(MLink lk) throws com.wolfram.jml.MLException {
        com.wolfram.jml.MLMark mark = lk.createMark();
        JMLIntegerString res = null;
        try {
            String s = lk.getString();
            // Rewinding lets the same token be read a second time, now as an int.
            lk.seekMark(mark, 0);
            int val = lk.getInteger();
            res = new JMLIntegerString(s, val);
        } catch (com.wolfram.jml.MLException e) {
            // getInteger failed: rewind again and keep only the text, with converted false.
            lk.seekMark(mark, 0);
            res = new JMLIntegerString(lk.getString());
        } finally {
            lk.destroyMark(mark);
        }
        return res;
    }

    public void put(MLink lk) throws com.wolfram.jml.MLException {
        lk.putType(43);
        lk.putString(s);
    }

    public int getInteger() {
        // Throws instead of returning the placeholder 0 passed to super.
        if (!converted) {
            throw new NumberFormatException("Unable to convert " + s + " to an int");
        }
        return super.getInteger();
    }

    public String toString() {
        return s;
    }
}
