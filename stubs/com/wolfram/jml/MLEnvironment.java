// Stands in for the missing link library: opens links, to a launched child process over its
// standard streams, to this program's parent over its own, or back to itself.
package com.wolfram.jml;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MLEnvironment {
    /**
     * "-linkmode launch" or "-linklaunch", with "-linkname command", starts the command; without a
     * name, the stand-in kernel. No arguments at all: this program was launched, and its standard
     * streams are the link, so System.out goes to standard error from then on.
     */
    public MLink openArgv(String[] argv) throws MLException {
        if (argv.length == 0) {
            System.setOut(System.err);
            return new MLink(System.in, new FileOutputStream(FileDescriptor.out));
        }
        String mode = null;
        String name = null;
        for (int i = 0; i < argv.length; i++) {
            if (argv[i].equals("-linklaunch")) {
                mode = "launch";
            } else if (argv[i].equals("-linkmode") && i + 1 < argv.length) {
                mode = argv[++i];
            } else if (argv[i].equals("-linkname") && i + 1 < argv.length) {
                name = argv[++i];
            } else {
                throw new MLException("unknown link argument " + argv[i]);
            }
        }
        if (!"launch".equals(mode)) {
            throw new MLException("only launched links are supported, not " + mode);
        }
        return new MLink(launch(name));
    }

    // The same arguments in one string; a quoted part stays one argument.
    public MLink openString(String args) throws MLException {
        List<String> argv = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(args);
        while (m.find()) {
            argv.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return openArgv(argv.toArray(new String[0]));
    }

    public MLink openLoopback() throws MLException {
        try {
            PipedInputStream in = new PipedInputStream(1 << 16);
            return new MLink(in, new PipedOutputStream(in));
        } catch (IOException e) {
            throw new MLException(e.toString());
        }
    }

    // Starts the command, split at white space, or the stand-in kernel on this program's class path.
    public Process launch(String command) throws MLException {
        if (command == null) {
            command = System.getProperty("java.home") + "/bin/java -cp "
                    + System.getProperty("java.class.path") + " SymjaKernel";
        }
        try {
            return new ProcessBuilder(command.trim().split("\\s+"))
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        } catch (IOException e) {
            throw new MLException(e.toString());
        }
    }

    public void deinitialize() {
    }
}
