/*
 * Hosts DensityApplet in a window, asking for two frames shaded by x, and reads its private images
 * and generator fields by reflection. It polls until every frame has been drawn at full size. It
 * then checks that each row runs from black at the left edge to white at the right. Last, it waits
 * for the generator thread and checks that no child process started during the test is still
 * running.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

// Needs a display: run under xvfb-run.
class DensityAppletTest {
    // A width of 2^n + 1 makes the x step exact, so the last column is x = 1, full white.
    private static final int WIDTH = 17, HEIGHT = 9, BLACK = 0xff000000, WHITE = 0xffffffff;

    @Test
    void everyFrameArrivesAtFullSizeShadedAlongXAndTheKernelEnds() throws Exception {
        // Child processes already running before the applet starts, so only the ones it starts are
        // waited on later.
        List<ProcessHandle> before = ProcessHandle.current().children().toList();
        AppletHost.main(new String[] {"DensityApplet", "" + WIDTH, "" + HEIGHT, "speed=10", "frames=2", "expr=x"});
        Frame frame = Arrays.stream(Frame.getFrames())
                .filter(f -> f.getTitle().equals("DensityApplet")).findFirst().get();
        DensityApplet applet = (DensityApplet) frame.getComponent(0);
        Field field = DensityApplet.class.getDeclaredField("images");
        field.setAccessible(true);
        Image[] images = (Image[]) field.get(applet);

        PixelGrabber[] grabbed = new PixelGrabber[images.length];
        // Up to 600 polls of 100 ms, about a minute. Each image is grabbed again on every pass,
        // because one still being produced reports no width yet.
        for (int i = 0; i < 600 && !Arrays.stream(grabbed).allMatch(g -> g != null && g.getWidth() == WIDTH); i++) {
            Thread.sleep(100);
            for (int f = 0; f < images.length; f++) {
                if (images[f] != null) {
                    grabbed[f] = new PixelGrabber(images[f], 0, 0, -1, -1, true);
                    grabbed[f].grabPixels();
                }
            }
        }
        for (PixelGrabber g : grabbed) {
            assertEquals(WIDTH, g.getWidth());
            assertEquals(HEIGHT, g.getHeight());
            int[] pixels = (int[]) g.getPixels();
            for (int row = 0; row < HEIGHT; row++) {
                // Row r starts at index r * WIDTH; with WIDTH 17, row 2 covers indices 34 to 50.
                assertEquals(BLACK, pixels[row * WIDTH]);
                assertEquals(WHITE, pixels[row * WIDTH + WIDTH - 1]);
            }
        }
        // Once the last frame is made, the generator closes its link and its kernel ends.
        Field generator = DensityApplet.class.getDeclaredField("generator");
        generator.setAccessible(true);
        ((Thread) generator.get(applet)).join(60000);
        for (int i = 0; i < 100 && ProcessHandle.current().children().anyMatch(p -> !before.contains(p)); i++) {
            Thread.sleep(100);
        }
        assertTrue(ProcessHandle.current().children().allMatch(before::contains));
        applet.destroy();
        frame.dispose();
    }
}
