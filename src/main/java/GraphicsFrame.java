/**
 * Top-level window titled Graphics that shows one image centered in a GraphicsBox, sized by pack
 * to the image's preferred size, and disposes itself when the user closes it.
 */
class GraphicsFrame extends java.awt.Frame {
    public GraphicsFrame(java.awt.Image image) {
        super("Graphics");
        addWindowListener(new GraphicsFrameWindowAdapter(this));
        add("Center", new GraphicsBox(image));
        pack();
    }

    static class GraphicsFrameWindowAdapter extends java.awt.event.WindowAdapter {

        private GraphicsFrame owner;
        GraphicsFrameWindowAdapter(GraphicsFrame owner) {
            this.owner = owner;
        }

        public void windowClosing(java.awt.event.WindowEvent evt) {
            owner.dispose();
        }
    }
}
