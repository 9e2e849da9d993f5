// Stands in for the browser that hosts an applet: shows the applet class in a window of the given
// size above a status line, hands it its name=value parameters, calls init and start, and stop and
// destroy when the window closes.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class AppletHost {
    // AppletHost class width height [name=value ...]
    public static void main(String[] argv) throws Exception {
        Applet applet = (Applet) Class.forName(argv[0]).getDeclaredConstructor().newInstance();
        Map<String, String> parameters = new HashMap<>();
        for (int i = 3; i < argv.length; i++) {
            String[] pair = argv[i].split("=", 2);
            parameters.put(pair[0], pair[1]);
        }
        Label status = new Label();
        // One object is the applet's stub and its context; the calls no applet here makes answer
        // null.
        Object stub = Proxy.newProxyInstance(AppletHost.class.getClassLoader(),
                new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getParameter":
                        return parameters.get(args[0]);
                    case "getAppletContext":
                        return proxy;
                    case "isActive":
                        return true;
                    case "showStatus":
                        status.setText((String) args[0]);
                        return null;
                    default:
                        return null;
                    }
                });
        applet.setStub((AppletStub) stub);
        applet.setPreferredSize(new Dimension(Integer.parseInt(argv[1]), Integer.parseInt(argv[2])));

        Frame frame = new Frame(argv[0]);
        frame.add(applet, BorderLayout.CENTER);
        frame.add(status, BorderLayout.SOUTH);
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                frame.dispose();
                System.exit(0);
            }
        });
        applet.init();
        applet.start();
        frame.validate();
        frame.setVisible(true);
    }
}
