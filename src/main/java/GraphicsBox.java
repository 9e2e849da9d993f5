import java.awt.Dimension;

// GraphicsBox
//
// a jbox that displays  graphic

class GraphicsBox extends java.awt.Canvas
{
    java.awt.Image image = null;

    public GraphicsBox(java.awt.Image image) {
        super();
        this.image = image;
    }

    private Dimension imageDimension() {
        // The AWT size getters return -1 while the size is unknown, for example during loading.
        int w = image.getWidth(this);
        int h = image.getHeight(this);

        // provision if dimensions are unknown.

        if (w < 0) {
            // The fixed size 288 by 178 is used until the real size is known.
            w = 288;
        }
        if (h < 0) {
            h = 178;
        }
        return new Dimension(w, h);
    }

    // try to be as big as the image

    public java.awt.Dimension getMinimumSize() {
        return imageDimension();
    }

    public java.awt.Dimension getPreferredSize() {
        return imageDimension();
    }

    // just paint the image

    public void paint(java.awt.Graphics g) {

        // erase the currently unobscured part

        java.awt.Rectangle bounds = g.getClipBounds();
        // Clears only the clip region and leaves pixels outside it as drawn.
        g.clearRect(bounds.x, bounds.y, bounds.width, bounds.height);

        // paint image centered

        Dimension imageSize = imageDimension();
        int imagew = imageSize.width;
        int imageh = imageSize.height;
        // Centres the image. A smaller box gives negative offsets, so width 200 with image width
        // 288 draws at x -44 and crops evenly.
        int graphx = (getSize().width - imagew) / 2;
        int graphy = (getSize().height - imageh) / 2;
        // Passing this as observer makes the box repaint as image data arrives.
        g.drawImage(image, graphx, graphy, imagew, imageh, this);
    }
}
