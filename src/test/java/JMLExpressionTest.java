/*
 * Tests JMLExpression's conversion over a loopback link, where whatever is put is read back in
 * order, and also tests its main. Lists and rules should print in short form. Integers and reals
 * sent as text should keep their exact text. An integer too large for int should still round-trip,
 * even though getInteger throws on it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.wolfram.jml.MLEnvironment;
import com.wolfram.jml.MLException;
import com.wolfram.jml.MLink;
import org.junit.jupiter.api.Test;

class JMLExpressionTest {
    @Test
    void listsAndRulesPrintInShortForm() throws MLException {
        MLink lk = new MLEnvironment().openLoopback();
        JMLExpression.putExpression(lk, new JMLFunction("List",
                new JMLExpression[] {new JMLInteger(1), new JMLInteger(2)}));
        JMLExpression.putExpression(lk, new JMLFunction("Rule",
                new JMLExpression[] {new JMLSymbol("a"), new JMLSymbol("b")}));
        assertEquals("{1, 2}", JMLExpression.getExpression(lk).toString());
        assertEquals("a -> b", JMLExpression.getExpression(lk).toString());
        lk.close();
    }

    @Test
    void numbersSentAsTextKeepTheirText() throws MLException {
        MLink lk = new MLEnvironment().openLoopback();
        // Type 43 before putString marks the string as an integer sent as text, and 42 as a real;
        // the type applies only to the next put.
        lk.putType(43);
        lk.putString("42");
        lk.putType(42);
        lk.putString("2.50");
        lk.putType(43);
        lk.putString("12345678901234567890");
        lk.putString("after");

        JMLInteger small = (JMLInteger) JMLExpression.getExpression(lk);
        assertEquals("42", small.toString());
        assertEquals(42, small.getInteger());
        JMLReal real = (JMLReal) JMLExpression.getExpression(lk);
        assertEquals("2.50", real.toString());
        assertEquals(2.5, real.getDouble());
        JMLInteger big = (JMLInteger) JMLExpression.getExpression(lk);
        assertEquals("12345678901234567890", big.toString());
        assertThrows(NumberFormatException.class, big::getInteger);
        // The mark rewound past the failed int read, so the next expression is whole.
        assertEquals("\"after\"", JMLExpression.getExpression(lk).toString());

        // Written back out and read again, the 20-digit value still prints with every digit.
        JMLExpression.putExpression(lk, big);
        assertEquals("12345678901234567890", JMLExpression.getExpression(lk).toString());
        lk.close();
    }

    @Test
    void mainShowsOptionsAndSumFromTheKernel() throws Exception {
        // The arguments are the symbol whose Options are shown, then the numbers summed: 2 + 3 + 4
        // = 9.
        assertEquals("Options[Plot] = {JSForm -> False, Axes -> True, PlotRange -> Automatic}\n"
                + "Plus[2, 3, 4] = 9\n",
                MainOutput.of(() -> JMLExpression.main(new String[] {"Plot", "2", "3", "4"})));
    }
}
