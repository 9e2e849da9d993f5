/*
 * Tests the Adder program by launching it as a child Java process over a link. Two integers put on
 * the link should come back as their sum. A string put where an integer is expected should make
 * the next getInteger throw.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.wolfram.jml.MLEnvironment;
import com.wolfram.jml.MLException;
import com.wolfram.jml.MLink;
import org.junit.jupiter.api.Test;

class AdderTest {
    private MLink launchAdder() throws MLException {
        // The child runs under this same Java home with this test's class path, so it loads Adder
        // from the same classes the test uses.
        String java = System.getProperty("java.home") + "/bin/java -cp "
                + System.getProperty("java.class.path");
        return new MLEnvironment().openArgv(
                new String[] {"-linkmode", "launch", "-linkname", java + " Adder"});
    }

    @Test
    void sendsBackTheSum() throws MLException {
        MLink lk = launchAdder();
        lk.putInteger(3);
        lk.putInteger(4);
        assertEquals(7, lk.getInteger());
        lk.close();
    }

    @Test
    void closesTheLinkWhenAReadFails() throws MLException {
        MLink lk = launchAdder();
        lk.putString("three");
        lk.putInteger(4);
        // Adder's read fails and its link closes, so no sum comes back.
        assertThrows(MLException.class, lk::getInteger);
        lk.close();
    }
}
