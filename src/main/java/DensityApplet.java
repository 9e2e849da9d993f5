import java.applet.Applet;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

// DensityApplet
//
// JLinkApplet generates frames of a 3D density
// plot over (x,y) space as t varies. The 3D
// density plot is the specified function of a.

public class DensityApplet extends Applet
                           implements Runnable,
                                      DensityConsumer
{
    // thread for animation frames

    private Thread thread;

    // background thread for density image generation

    private DensityGenerator generator;

    // number of frames/sec

    private int speed;

    // total number of frames in a cycle

    private int frames;

    // index of frame displayed

    private int currentFrame;

    // flag for thread and initialization

    private volatile boolean done = false;

    // pixel images to display

    private Image[] images;

    public DensityApplet() {}

    public void init() {

        // read parameters

        speed = Integer.parseInt(getParameter("speed"));
        frames = Integer.parseInt(getParameter("frames"));

        currentFrame = 0;

        // allocate array for images

        images = new Image[frames];

        // start animation thread

        thread = new Thread(this);
        // The animation may start before any image exists, so paint copes with empty slots.
        thread.start();

        // start generator

        generator = new DensityGenerator(this,
                            getParameter("expr"),
                            frames,
                            getBounds().width,
                            getBounds().height);
        generator.start();
    }

    public void destroy() {

        // kill threads

        done = true;
        // Passes the stop flag on so the generator's refinement loop also ends.
        generator.setDone(done);
    }

    public void run() {

        while (!done) {
            // Cycles through the frames, so with 10 frames, frame 9 wraps back to 0.
            currentFrame = (currentFrame + 1) % frames;
            repaint();
            try {
                // The sleep length sets the frame rate; speed 4 gives 250 ms per frame.
                Thread.sleep(1000 / speed);
            } catch (InterruptedException e) {
            }
        }
    }

    public void setPixels(int frame, int width, int height, int[] pixels) {
        showStatus("Frame " + frame +
                    " (" + width + " x " + height + ")");
        // Each call replaces the frame's image, so coarse passes are overwritten by finer ones as
        // the generator refines.
        images[frame] = createImage(new MemoryImageSource(width, height,
                                                        pixels, 0, width));
    }

    /**
     * Skips the default background clear and paints straight over the previous frame.
     */
    public void update(java.awt.Graphics g) {
        paint(g);
    }

    public void paint(java.awt.Graphics g) {
        java.awt.Image img = images[currentFrame];
        int frameWidth = getBounds().width;
        int frameHeight = getBounds().height;
        // A frame not yet generated is null and is shown as a cleared area.
        if (img != null) {
            g.drawImage(img, 0, 0, frameWidth, frameHeight, null);
        } else {
            g.clearRect(0, 0, frameWidth, frameHeight);
        }
    }
}
