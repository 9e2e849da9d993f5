/*
 * Captures what a main prints by pointing System.out at an in-memory buffer during the run, then
 * restores the old stream even if the run throws.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

// What a program's main prints on System.out.
class MainOutput {
    interface Main {
        void run() throws Exception;
    }

    static String of(Main main) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            main.run();
        } finally {
            System.setOut(stdout);
        }
        return out.toString();
    }
}
