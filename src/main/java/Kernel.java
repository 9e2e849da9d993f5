/*
 * Runs a kernel session on its own thread for a FrontEnd: run opens the link from the argument
 * string, sends setup code, then evaluates strings taken one at a time from an EvalQueue that
 * evaluate fills. Returned packets are routed to FrontEnd callbacks for text, prompt names, syntax
 * positions, input requests and MGF graphics. A state value and an input mode are shared with
 * callers on other threads through synchronized methods, and fe.refresh runs on every state change
 * so the front end can read them again.
 */
import com.wolfram.jml.MLEnvironment;
import com.wolfram.jml.MLException;
import com.wolfram.jml.MLink;
import com.wolfram.jml.util.MGFImageSource;

class Kernel implements Runnable {
    private static final int LINK_OPEN = 0;
    private static final int LINK_CONNECTING = 1;
    private static final int LINK_CONNECTED = 2;
    private static final int LINK_EVALUATING = 3;
    private static final int LINK_DEAD = 4;

    private static final int IN_EVAL = 0;
    private static final int IN_SENDSTR = 1;
    private static final int IN_SENDEXPR = 2;

    private FrontEnd fe;
    private String args;

    private EvalQueue evalQueue;
    private int state = LINK_OPEN;
    private int inputMode = IN_EVAL;

    private MLEnvironment env;
    private MLink link;

    public Kernel(FrontEnd app, String arguments) {
	fe = app;
	args = arguments;
	evalQueue = new EvalQueue();
	// Refresh while the state is still LINK_OPEN; the thread starts last, so run sees every field
	// already set.
	fe.refresh();
	(new Thread(this)).start();
    }

    public void run() {
	try {
	    env = new MLEnvironment();
	    link = env.openString(args);
	    doConnect();
	    // There is no normal exit; the loop ends only when a link error or an interrupted queue
	    // wait leaves through a catch clause.
	    while (true) {
		doEvaluate(evalQueue.get());
	    }
	} catch (MLException e) {
	} catch (InterruptedException e) {
	} finally {
	    // Cleanup runs however the loop ended; link or env may still be null if opening failed.
	    if (link != null) {
		// terminate message
		link.putMessage(1);
		link.close();
	    }
	    if (env != null) {
		env.deinitialize();
	    }
	    setState(LINK_DEAD);
	}
    }

    private void doConnect() throws MLException {
	setState(LINK_CONNECTING);
	boolean hit = false;
	link.connect();
	link.putFunction("EvaluatePacket",1);
	link.putFunction("ToExpression",1);
	// The setup code makes graphics come back as a DisplayEndPacket holding an MGF string, which
	// case 12 of doEvaluate turns into an image.
	link.putString("SetAttributes[MessagePacket, HoldFirst];" +
		"SetOptions[\"stdout\", PageWidth -> 80];" +
		"$DisplayFunction = (LinkWrite[$ParentLink, " +
		"DisplayEndPacket[DisplayString[#, \"MGF\"]]]; #)&;" +
		"$AnimationFunction = ($DisplayFunction /@ #)&;" +
		"Format[LineBreak[_]] := \"\";" +
		"Format[Continuation[_]] := \" \";");
	link.endPacket();
	// Packets are drained until the return packet of the setup evaluation, showing text and the
	// prompt name on the way.
	while (!hit) {
	    switch (link.nextPacket()) {
		case 2 : // text packet
		    fe.appendOutput(link.getString() + "\n");
		    break;
		case 3 : // return packet
		    hit = true;
		    break;
		case 8 : // input name packet
		    fe.setInputName(link.getString());
		    break;
	    }
	    // newPacket discards whatever the case did not read, so the next nextPacket starts on a
	    // fresh packet.
	    link.newPacket();
	}
	setState(LINK_CONNECTED);
    }

    private void doEvaluate(String evalStr) throws MLException {
	setState(LINK_EVALUATING);
	// Only IN_SENDSTR sends a TextPacket; IN_EVAL and IN_SENDEXPR both send an EnterTextPacket.
	link.putFunction((inputMode == IN_SENDSTR) ? "TextPacket" :
		"EnterTextPacket", 1);
	link.putString(evalStr);
	link.endPacket();
	// Reset so the next string is evaluated normally unless a packet below asks for input again.
	setInputMode(IN_EVAL);
	boolean hit = false;
	boolean waitingForInput = false;
	fe.clearOutput();
	// The loop stops at an input name packet or when the kernel asks for input; after packet 6
	// with flag 0 it waits for one more text packet first.
	while (!hit) {
	    switch (link.nextPacket()) {
		case 1 :
		    fe.requestInput(link.getString());
		    setInputMode(IN_SENDEXPR);
		    hit = true;
		    break;
		case 2 : // text packet
		    fe.appendOutput(link.getString() + "\n");
		    if (waitingForInput) {
			waitingForInput = false;
			hit = true;
		    }
		    break;
		case 4 : // return text packet
		    fe.appendOutput(link.getString() + "\n");
		    break;
		case 8 : // input name packet
		    fe.setInputName(link.getString());
		    hit = true;
		    break;
		case 9 : // output name packet
		    fe.setOutputName(link.getString());
		    break;
		case 10 : // syntax packet
		    fe.syntaxPosition(link.getInteger());
		    break;
		case 6 : {
		    int flag = link.getInteger();
		    fe.requestInput(link.getString());
		    setInputMode(IN_SENDSTR);
		    if (flag != 0) {
			hit = true;
		    } else {
			waitingForInput = true;
		    }
		    break;
		}
		case 21 :
		    fe.requestInput(link.getString());
		    setInputMode(IN_SENDSTR);
		    hit = true;
		    break;
		case 12 : // display end packet carrying MGF graphics
		    try {
			// A failed read of the graphics bytes is ignored, so the evaluation loop goes on.
			MGFImageSource mgf = new MGFImageSource(link.getByteString(0));
			fe.appendGraphics(mgf);
		    } catch (MLException e) {}
		    break;
	    }
	    link.newPacket();
	}
	setState(LINK_CONNECTED);
    }

    private synchronized void setState(int s) {
	state = s;
	fe.refresh();
    }

    private synchronized void setInputMode(int m) {
	inputMode = m;
    }

    public synchronized boolean isOpen() {
	return state != LINK_DEAD;
    }

    public synchronized boolean isConnected() {
	return (state != LINK_OPEN) && (state != LINK_DEAD);
    }

    public synchronized boolean isEvaluating() {
	// Queued strings count too, so this stays true between taking a string from the queue and the
	// state change.
	return !evalQueue.isEmpty() || (state == LINK_EVALUATING);
    }

    public synchronized String getEvaluateDescription() {
	String d = "";
	switch (inputMode) {
	    case IN_EVAL :
		d = "Evaluate";
		break;
	    case IN_SENDSTR :
		d = "Send string";
		break;
	    case IN_SENDEXPR :
		d = "Send expression";
		break;
	    default :
		d = "Evaluate";
	}
	return d;
    }

    public synchronized void interrupt() {
	if (state == LINK_EVALUATING) {
	    // interrupt message
	    link.putMessage(2);
	}
    }

    public synchronized void abort() {
	if (state == LINK_EVALUATING) {
	    // abort message
	    link.putMessage(3);
	}
    }

    public synchronized void close() {
	// Only a link that got past LINK_OPEN and is not dead is aborted.
	if ((state != LINK_OPEN) && (state != LINK_DEAD)) {
	    link.abort();
	    evalQueue.abort();
	}
    }

    public synchronized void evaluate(String expr) {
	// When the queue is full, the expression is dropped without notice.
	if (!evalQueue.isFull()) {
	    evalQueue.put(expr);
	    fe.refresh();
	}
    }
}
