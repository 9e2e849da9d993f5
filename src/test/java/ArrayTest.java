/*
 * Runs the Array program's main with dimensions 2, 3 and 4 and reads what it prints, checking that
 * the first two dimensions swap and the first element is unchanged.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class ArrayTest {
    @Test
    void kernelSwapsTheFirstTwoDimensions() throws Exception {
        String text = MainOutput.of(() -> unnamed.Array.main(new String[] {"2", "3", "4"}));
        assertTrue(text.contains("New dimensions: 3 2 4\n"), text);
        // Group 1 takes the rest of the line, so both elements are compared as printed text.
        Matcher before = Pattern.compile("Original first element: (.*)").matcher(text);
        Matcher after = Pattern.compile("Transposed first element: (.*)").matcher(text);
        assertTrue(before.find() && after.find(), text);
        assertEquals(before.group(1), after.group(1));
    }
}
