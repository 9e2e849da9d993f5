// Stands in for the kernel that launches Adder in real use: launches Adder over a link, writes the
// two integers given on the command line and prints the sum that comes back.
import com.wolfram.jml.MLEnvironment;
import com.wolfram.jml.MLException;
import com.wolfram.jml.MLink;

public class AdderHost {
    public static void main(String[] argv) throws MLException {
        String java = System.getProperty("java.home") + "/bin/java -cp "
                + System.getProperty("java.class.path");
        MLink lk = new MLEnvironment().openArgv(
                new String[] {"-linkmode", "launch", "-linkname", java + " Adder"});
        try {
            lk.putInteger(Integer.parseInt(argv[0]));
            lk.putInteger(Integer.parseInt(argv[1]));
            System.out.println(lk.getInteger());
        } finally {
            lk.close();
        }
    }
}
