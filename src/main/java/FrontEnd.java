// FrontEnd

interface FrontEnd {
    /**
     * Implemented by FEApplet, which hands itself to each Kernel it creates.
     */
    void clearOutput();

    void setInputName(String name);

    void setOutputName(String name);

    void appendOutput(String text);

    void appendMessage(String text);

    void appendGraphics(java.awt.image.ImageProducer iprod);

    /**
     * pos is a character offset into the input text.
     */
    void syntaxPosition(int pos);

    void requestInput(String prompt);

    void refresh();
}
