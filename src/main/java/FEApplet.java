/*
 * Applet front end: builds an AWT window with an address bar, an input area, output text and
 * Evaluate/Abort/Interrupt buttons, and implements FrontEnd so a Kernel built with this applet can
 * write names, output, messages and graphics back into it. The kernel field starts null and is
 * created on demand by Connect, Enter in the address field, Evaluate or Shift+Enter, always from
 * the current address text. refresh derives every button label and enabled state from the kernel's
 * state and drops a kernel whose link is no longer open, so the next connect or evaluate builds a
 * new one.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.KeyEvent;

// FEApplet
//
// JLinkApplet

public class FEApplet extends Applet implements FrontEnd {

    // kernel link thread.

    private Kernel kernel;

    // GUI

    private TextField addrField;
    private TextField inputNameField;
    private TextField outputNameField;
    private TextArea inputField;
    private TextArea outputField;
    private Button connectButton;
    private Button evaluateButton;
    private Button abortButton;
    private Button interruptButton;
    /**
     * Set to this in init; the listeners pass it to each new Kernel.
     */
    private FEApplet mySelf;
    private FEKeyListener keyListener;
    private FEActionListener actionListener;

    public FEApplet() {
    }

    public void init() {
        mySelf = this;

        keyListener = new FEKeyListener(this);
        actionListener = new FEActionListener();

        // layout

        Container addrBand = new Panel();
        Container buttonBand = new Panel();
        Container inOutBand = new Panel();
        Container outputBand = new Panel();

        // fonts

        Font nameFont   = new java.awt.Font("Courier", java.awt.Font.PLAIN, 10);
        Font outFont    = new java.awt.Font("Courier", java.awt.Font.PLAIN, 12);
        Font msgFont    = new java.awt.Font("Courier", java.awt.Font.PLAIN, 14);
        Font inputFont  = new java.awt.Font("Courier", java.awt.Font.BOLD, 14);
        Font graphFont  = new java.awt.Font("Courier", java.awt.Font.PLAIN, 16);

        // make fields

        addrField = new TextField();
        inputNameField = new TextField();
        outputNameField = new TextField();
        inputField = new TextArea(3, 80);
        outputField = new TextArea(24, 80);

        //  make buttons, add listeners to buttons

        connectButton = new Button("Connect");
        evaluateButton = new Button("Evaluate");
        abortButton = new Button("Abort");
        interruptButton = new Button("Interrupt");

        inputField.addKeyListener(keyListener);
        connectButton.addActionListener(actionListener);
        evaluateButton.addActionListener(actionListener);
        abortButton.addActionListener(actionListener);
        interruptButton.addActionListener(actionListener);
        // Pressing Enter in the address field is handled like Connect, and only while no kernel
        // exists.
        addrField.addActionListener(actionListener);

        // layout

        addrBand.setLayout(new BorderLayout());
        addrBand.add("East", connectButton);
        addrBand.add("Center", addrField);

        // Evaluate, Abort and Interrupt are stacked in three rows east of the input area, with the
        // input and output name labels above and below it.
        buttonBand.setLayout(new GridLayout(3, 1));
        buttonBand.add(evaluateButton);
        buttonBand.add(abortButton);
        buttonBand.add(interruptButton);

        inOutBand.setLayout(new BorderLayout());
        inOutBand.add("East", buttonBand);
        inOutBand.add("North", inputNameField);
        inOutBand.add("South", outputNameField);
        inOutBand.add("Center", inputField);
        inputNameField.setFont(nameFont);
        inputNameField.setEditable(false);
        inputNameField.setForeground(Color.blue);
        inputNameField.setBackground(Color.white);
        outputNameField.setFont(nameFont);
        outputNameField.setEditable(false);
        outputNameField.setForeground(Color.blue);
        outputNameField.setBackground(Color.white);
        inputField.setFont(inputFont);

        outputBand.setLayout(new BorderLayout());
        outputBand.add("North", inOutBand);
        outputBand.add("Center", outputField);
        outputField.setFont(outFont);
        outputField.setEditable(false);
        outputField.setBackground(Color.white);

        setLayout(new BorderLayout());
        add("North", addrBand);
        add("Center", outputBand);

        // Default address text handed to Kernel when connecting.
        addrField.setText("-linklaunch");

        inputField.setText("Plot3D[Sin[x + Sin[y]], {x, 0, 2Pi}, {y, 0, 2Pi}]");
        // Preselecting the sample input lets the first keystroke replace it.
        inputField.selectAll();
        inputField.requestFocus();

        // With no kernel yet, this leaves Connect, Evaluate and the address field enabled and
        // Abort and Interrupt disabled.
        refresh();
    }

    /**
     * Closes the kernel, if one exists, when the applet is torn down.
     */
    public void destroy() {
        if (kernel != null) {
            kernel.close();
        }
    }

    // accessors

    public void clearOutput() {
        outputField.setText("");
        outputNameField.setText("");
    }

    public void setInputName(String name) {
        inputNameField.setText(name);
    }

    public void setOutputName(String name) {
        outputNameField.setText(name);
    }

    public void appendOutput(String text) {
        outputField.append(text);
    }

    /**
     * Messages go to the same text area as ordinary output.
     */
    public void appendMessage(String text) {
        outputField.append(text);
    }

    public void appendGraphics(java.awt.image.ImageProducer iprod) {
        // Each call opens a separate window holding the image.
        new GraphicsFrame(createImage(iprod)).show();
    }
    
    public void syntaxPosition(int pos) {
        // Selecting the empty range pos..pos places the caret at that character offset in the
        // input text.
        inputField.select(pos, pos);
        inputField.requestFocus();
    }
    
    public void requestInput(String prompt) {
        inputNameField.setText(prompt);
        inputField.selectAll();
        inputField.requestFocus();
    }

    /**
     * A kernel that reports it is no longer open is forgotten here, which flips Connect back and
     * re-enables the address field. Evaluate is enabled with no kernel, or with a connected one
     * that is idle; Abort and Interrupt only while a connected kernel is evaluating.
     */
    public void refresh() {
        if (kernel != null && !kernel.isOpen()) {
            kernel = null;
        }
        setButtonLabel(connectButton, (kernel != null ? "Disconnect" : "Connect"));
        // While connected, the Evaluate label is whatever the kernel describes.
        setButtonLabel(evaluateButton, (kernel != null ? kernel.getEvaluateDescription() : "Evaluate"));
        connectButton.setEnabled(true);
        evaluateButton.setEnabled(kernel == null || (kernel.isConnected() && !kernel.isEvaluating()));
        abortButton.setEnabled(kernel != null && kernel.isConnected() && kernel.isEvaluating());
        interruptButton.setEnabled(kernel != null && kernel.isConnected() && kernel.isEvaluating());
        addrField.setEnabled(kernel == null);
    }

    /**
     * Relabels only when the text changes, then invalidates and revalidates so the layout adapts
     * to the new label width.
     */
    private void setButtonLabel(Button b, String label) {
        if (!b.getLabel().equals(label)) {
            b.setLabel(label);
            b.invalidate();
            validate();
        }
    }

    private boolean menuKey(KeyEvent evt) {
        // Any of Alt, Control or Meta counts as the menu modifier.
        return evt.isAltDown() | evt.isControlDown() | evt.isMetaDown();
    }


    // inner classes

    class FEActionListener implements java.awt.event.ActionListener {
        /**
         * Connect toggles: with no kernel it creates one, otherwise it closes the current one and
         * leaves clearing the field to refresh once the kernel is no longer open.
         */
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if ((evt.getSource() == addrField ||
                    evt.getSource() == connectButton) &&
                    kernel == null) {
                // Focus moves to the input area so the user can type as soon as connecting starts.
                inputField.requestFocus();
                kernel = new Kernel(mySelf, addrField.getText());
            } else if (evt.getSource() == connectButton && kernel != null){
                kernel.close();
            } else if (evt.getSource() == evaluateButton) {
                // Evaluate connects on demand, so one click both connects and evaluates the input
                // text.
                if (kernel == null) {
                    kernel = new Kernel(mySelf, addrField.getText());
                }

                // evaluate the contents of the field

                kernel.evaluate(inputField.getText());
            } else if (evt.getSource() == abortButton && kernel != null) {
                kernel.abort();
            } else if (evt.getSource() == interruptButton && kernel != null) {
                kernel.interrupt();
            }
        }
    }

    /**
     * A static nested class, so it reaches the applet's fields through owner rather than an
     * enclosing instance.
     */
    static class FEKeyListener extends java.awt.event.KeyAdapter {

        private FEApplet owner;

        // input field listener

        public void keyPressed(java.awt.event.KeyEvent evt) {
            // Shift plus Enter evaluates; key code 13 is accepted alongside VK_ENTER, which is 10,
            // so either Enter code triggers.
            if (evt.getSource() == owner.inputField &&
                    evt.isShiftDown() &&
                    (evt.getKeyCode() == KeyEvent.VK_ENTER ||
                    evt.getKeyCode() == 13)) {
                if (owner.kernel == null) {
                    owner.kernel = new Kernel(owner.mySelf, owner.addrField.getText());
                }

                // evaluate the contents of the field

                owner.kernel.evaluate(owner.inputField.getText());
            } else if (evt.getKeyChar() == '.' && owner.menuKey(evt) && owner.kernel != null) {
                // Modifier plus '.' aborts and modifier plus ',' interrupts; both are ignored
                // while no kernel exists.
                owner.kernel.abort();
            } else if (evt.getKeyChar() == ',' && owner.menuKey(evt) && owner.kernel != null) {
                owner.kernel.interrupt();
            }
        }

        FEKeyListener(FEApplet applet) {
            owner = applet;
        }
    }

}
