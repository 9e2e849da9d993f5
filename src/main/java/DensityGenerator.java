import com.wolfram.jml.MLEnvironment;
import com.wolfram.jml.MLink;
import com.wolfram.jml.util.MathKernel;

/**
 * Background thread that asks one kernel for every frame at rising resolutions and hands each
 * result to the consumer.
 */
class DensityGenerator extends Thread {

    // applet awaiting results

    private DensityConsumer consumer;

    // total frames to generate

    private int frames;

    // string version of density expression

    private String expr;

    // full needed image resolution

    private int width, height;

    // flag to cancel

    private volatile boolean done = false;

    DensityGenerator(DensityConsumer c,
                    String expr,
                    int frames,
                    int width,
                    int height)
    {
        this.consumer = c;
        this.expr = expr;
        this.frames = frames;
        this.width = width;
        this.height = height;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void run() {

        MLink lk = null;
        try {

            // start up a kernel to do the computations

            MLEnvironment env = new MLEnvironment();
            // A single kernel link is opened here and reused for every frame and pass.
            lk = makeGenerator(env);

            // generate successively finer resolutions of
            // the image until we meet or exceed the resolution
            // on screen

            int w = 2;
            // Starts at 2 by 2 because density steps by 1/(w-1) and 1/(h-1), so neither side may
            // drop below 2.
            int h = 2;

            // Each pass redraws all frames at one resolution, then doubles the longer side.
            while (!done) {

                // evaluate each animation frame at the current resolution

                for (int i = 0; i < frames; i += 1) {
                    consumer.setPixels(i, w, h, generateFrame(lk, i, w, h));
                }

                // stop once the full on screen resolution has been generated

                if (w == width) {
                    // Only reached after the clamp below has set w to the full width.
                    break;
                }

                // calculate the next resolution; note that we honor
                // the on screen aspect ratio for each step; this way
                // we don't override the user's image size by generating
                // more image pixels than are needed to fill the screen

                if (width > height) {
                    // Example: width 300 and height 200 give w 4 and h 4*200/300 = 2, later w 64
                    // and h 42, then w 512, which clamps to 300 by 200.
                    w *= 2;
                    h = (w * height) / width;
                    if (h < 2) {
                        h = 2;
                    }
                } else {
                    h *= 2;
                    w = (h * width) / height;
                    if (w < 2) {
                        w = 2;
                    }
                }
                // Snapping both sides to the screen size makes w equal width, which ends the loop
                // on the next pass.
                if (w >= width || h >= height) {
                    w = width;
                    h = height;
                }
            }
        } catch (com.wolfram.jml.MLException e) {
            // A link failure ends generation, and frames already delivered stay on screen.
            e.printStackTrace();
        } finally {
            // Closing the link ends the kernel, whether generation finished or failed.
            if (lk != null) {
                lk.close();
            }
        }
    }

    private MLink makeGenerator(MLEnvironment env) throws com.wolfram.jml.MLException {

        MLink lk = new MathKernel(env);

        lk.activate();

        // send the computational code for density generation

        lk.putFunction("EvaluatePacket", 1);
        lk.putFunction("ToExpression", 1);
        // Defines density to tabulate expr over the unit square at the given w by h grid with t
        // set to f, turning each value into an int pixel through toPixel.
        lk.putString(
                "expr = N[255 LinkRead[$ParentLink]];"
                + "toPixel[p_] = (2^16 + 2^8 + 1) IntegerPart[p] - 2^24;"
                + "density[w_, h_, f_] := "
                + "With[{e = Simplify[expr /. t -> f]}, "
                + "toPixel[Compile[{}, "
                + "Table[e, {y, 0., 1., 1./(h-1)}, {x, 0., 1., 1./(w-1)}]][]]]");
        lk.endPacket();

        // send the expression to be evaluated at each density spot

        lk.putFunction("ToExpression", 1);
        // This is not a packet of its own. It is what LinkRead in the code above reads, so only
        // one return packet follows.
        lk.putString(expr);
        lk.endPacket();

        skipToReturnPacket(lk);

        // let go of the return packet

        lk.newPacket();

        return lk;
    }

    private int[] generateFrame(MLink lk, int frame, int w, int h) throws com.wolfram.jml.MLException {

        // evaluate the density expression at each density spot

        lk.putFunction("EvaluatePacket", 1);
        lk.putFunction("density", 3);
        lk.putInteger(w);
        lk.putInteger(h);
        // t runs from 0 to (frames-1)/frames; 4 frames give 0, 0.25, 0.5 and 0.75, so the cycle
        // never repeats its start.
        lk.putDouble(((double) frame) / frames);
        lk.endPacket();

        skipToReturnPacket(lk);
        // The flattened table must hold w*h values to match the setPixels call.
        int[] img = lk.getIntegerArray().getData();

        // let go of the return packet

        lk.newPacket();

        return img;
    }

    private void skipToReturnPacket(MLink lk) throws com.wolfram.jml.MLException {

        // if there's a message, report it

        while (true) {
            // Type 2 packets print their string, and any other packet but type 3 is discarded.
            switch (lk.nextPacket()) {
            case 2:
                System.err.println(lk.getString());
                break;
            case 3: // return packet
                // Leaves the return packet unread, so the caller can read it and then call
                // newPacket.
                return;
            }
            lk.newPacket();
        }
    }
}
