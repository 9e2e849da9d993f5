/*
 * Checks that PacketToString's main prints each result in full bracketed form. Also checks that
 * escape puts a backslash before backslash and quote, and writes CR, LF and tab as \r, \n and \t.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PacketToStringTest {
    @Test
    void printsEachResultAsBracketedText() throws Exception {
        assertEquals("Derivative[1][f]\n"
                + "Plus[625, Times[500, x], Times[150, Power[x, 2]], Times[20, Power[x, 3]], Power[x, 4]]\n",
                MainOutput.of(() -> PacketToString.main(new String[0])));
    }

    @Test
    void escapesBackslashQuoteAndControlCharacters() {
        assertEquals("a\\\\b\\\"c\\r\\n\\td", PacketToString.escape("a\\b\"c\r\n\td"));
    }
}
