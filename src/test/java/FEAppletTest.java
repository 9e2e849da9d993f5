/*
 * Drives FEApplet's window the way a user would: it finds fields, text areas and buttons by type
 * and order, fires action events on the event thread, and polls until prompts change. It checks
 * that connecting shows In[1]. It checks that evaluating 1+1 shows Out[1] and 2. It checks that
 * the syntax error in Sin[x sets the input's selection start to 5, the end of the text.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.Test;

// Needs a display: run under xvfb-run.
class FEAppletTest {
    /**
     * Every component under the frame, filled depth first, so the indexes passed to find follow
     * the order in which the layout added them.
     */
    private final List<Component> components = new ArrayList<>();

    @Test
    void connectsEvaluatesAndMarksASyntaxError() throws Exception {
        AppletHost.main(new String[] {"FEApplet", "700", "500"});
        Frame frame = Arrays.stream(Frame.getFrames())
                .filter(f -> f.getTitle().equals("FEApplet")).findFirst().get();
        collect(frame);
        TextField address = find(TextField.class, 0);
        TextField inputName = find(TextField.class, 1);
        TextField outputName = find(TextField.class, 2);
        TextArea input = find(TextArea.class, 0);
        TextArea output = find(TextArea.class, 1);
        Button evaluate = find(Button.class, 1);

        // Enter in the address field connects.
        act(address);
        waitFor(() -> inputName.getText().equals("In[1]:= "));

        input.setText("1+1");
        act(evaluate);
        waitFor(() -> inputName.getText().equals("In[2]:= "));
        assertEquals("Out[1]= ", outputName.getText());
        assertEquals("2\n", output.getText());

        input.setText("Sin[x");
        act(evaluate);
        waitFor(() -> output.getText().contains("expected"));
        assertEquals(5, input.getSelectionStart());

        find(FEApplet.class, 0).destroy();
        frame.dispose();
    }

    /**
     * A container's child is added before that child's own children.
     */
    private void collect(Container c) {
        for (Component child : c.getComponents()) {
            components.add(child);
            if (child instanceof Container) {
                collect((Container) child);
            }
        }
    }

    private <T> T find(Class<T> type, int index) {
        // Picks the index-th component of the given type; get throws if there are fewer, which
        // fails the test.
        return components.stream().filter(type::isInstance).map(type::cast).skip(index).findFirst().get();
    }

    private static void act(Component c) throws Exception {
        // invokeAndWait runs the dispatch on the AWT event thread and blocks until it returns.
        EventQueue.invokeAndWait(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "")));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 polls of 100 ms, about 30 seconds; the final assert turns a timeout into a
        // failure instead of a hang.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
