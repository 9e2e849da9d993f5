// Stands in for the missing kernel: a program that a link launches as a child and that answers
// packets over its standard input and output, evaluating with Symja in its strict syntax.
import com.wolfram.jml.MLEnvironment;
import com.wolfram.jml.MLException;
import com.wolfram.jml.MLink;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.matheclipse.core.eval.EvalEngine;
import org.matheclipse.core.eval.ExprEvaluator;
import org.matheclipse.core.eval.interfaces.AbstractFunctionEvaluator;
import org.matheclipse.core.expression.BuiltInDummy;
import org.matheclipse.core.expression.Context;
import org.matheclipse.core.expression.F;
import org.matheclipse.core.expression.S;
import org.matheclipse.core.interfaces.IAST;
import org.matheclipse.core.interfaces.IExpr;
import org.matheclipse.core.interfaces.IFraction;
import org.matheclipse.core.interfaces.ISymbol;
import org.matheclipse.parser.client.ParserConfig;
import org.matheclipse.parser.client.SyntaxError;

public class SymjaKernel {
    // What Symja 3.0.0 lacks for what the programs send: Transpose of deeper arrays swaps the first
    // two levels, a compiled function of no arguments gives its body's value, and Simplify leaves
    // an expression with machine reals as it is (Symja's turns some into Indeterminate);
    // DisplayString stands in for the renderer and gives the graphic's text.
    private static final String COMPAT = "Unprotect[Transpose, Compile, Simplify];"
            + "Transpose[a_ /; ArrayDepth[a] > 2] := Transpose[a, Join[{2, 1}, Range[3, ArrayDepth[a]]]];"
            + "Compile[{}, body_][] := body;"
            + "Simplify[e_ /; !FreeQ[e, _Real]] := e;"
            + "DisplayString[g_, \"MGF\"] := ToString[g];";

    private final MLink link;
    private final ExprEvaluator evaluator;
    private final EvalEngine engine;
    // Print output and messages, sent as text packets ahead of the next packet.
    private final ByteArrayOutputStream text = new ByteArrayOutputStream();
    private final PrintStream print = new PrintStream(text, true, StandardCharsets.UTF_8);
    private int line = 1;
    private volatile boolean evaluating;
    private volatile boolean aborted;
    // The interrupt menu's dialogue, on a thread of its own while the evaluation goes on.
    private volatile Thread menu;

    public static void main(String[] argv) throws MLException {
        // Symja's logging goes to standard error, without the warning that no logger is set up.
        System.setProperty("log4j2.loggerContextFactory",
                "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        ParserConfig.PARSER_USE_LOWERCASE_SYMBOLS = false;
        new SymjaKernel(new MLEnvironment().openArgv(argv)).run();
    }

    SymjaKernel(MLink link) {
        this.link = link;
        evaluator = new ExprEvaluator();
        engine = evaluator.getEvalEngine();
        engine.setRelaxedSyntax(false);
        engine.setOutPrintStream(print);
        engine.setErrorPrintStream(print);
        // No iteration limit: a loop runs until it ends or is aborted.
        engine.setIterationLimit(-1);
        evaluator.eval(COMPAT);
        Context.SYSTEM.put("LinkRead", new BuiltInDummy("LinkRead", function(ast -> read())));
        Context.SYSTEM.put("LinkWrite", new BuiltInDummy("LinkWrite", function(ast -> {
            send(ast.arg2());
            return S.Null;
        })));
        // A syntax error in ToExpression's string gives its message and $Failed.
        S.ToExpression.setEvaluator(function(ast -> {
            try {
                return evaluator.parse(ast.arg1().toString());
            } catch (SyntaxError e) {
                print.println(e.getMessage());
                return S.$Failed;
            }
        }));
        S.Input.setEvaluator(function(ast -> {
            send("InputPacket", ast.arg1());
            return evaluator.parse(reply());
        }));
        S.InputString.setEvaluator(function(ast -> {
            send("InputStringPacket", ast.arg1());
            return F.stringx(reply());
        }));
        link.setMessageHandler(message -> {
            if (message == 1) {
                System.exit(0);
            } else if (message == 3) {
                abort();
            } else if (message == 2 && evaluating) {
                menu = new Thread(this::interruptMenu);
                menu.start();
            }
        });
    }

    private interface Body {
        IExpr apply(IAST ast) throws MLException;
    }

    // A function that Symja calls and this kernel evaluates; a link failure gives $Failed.
    private static AbstractFunctionEvaluator function(Body body) {
        return new AbstractFunctionEvaluator() {
            public IExpr evaluate(IAST ast, EvalEngine engine) {
                try {
                    return body.apply(ast);
                } catch (MLException e) {
                    return S.$Failed;
                }
            }
        };
    }

    private void run() throws MLException {
        send("InputNamePacket", F.stringx("In[1]:= "));
        while (true) {
            IExpr packet = read();
            if (packet.isAST(F.symbol("EvaluatePacket"), 2)) {
                send("ReturnPacket", evaluate(packet.first()));
            } else if (packet.isAST(F.symbol("EnterTextPacket"), 2)) {
                enterText(packet.first().toString());
            }
        }
    }

    // Out name and result text unless the result is Null, then the next In name.
    private void enterText(String input) throws MLException {
        if (!input.isBlank()) {
            try {
                IExpr result = evaluate(evaluator.parse(input));
                if (!result.equals(S.Null)) {
                    send("OutputNamePacket", F.stringx("Out[" + line + "]= "));
                    send("ReturnTextPacket", F.stringx(result.toString()));
                }
                line++;
            } catch (SyntaxError e) {
                send("SyntaxPacket", F.ZZ(e.getStartOffset()));
                print.println(e.getMessage());
            }
        }
        send("InputNamePacket", F.stringx("In[" + line + "]:= "));
    }

    // An aborted evaluation gives $Aborted; a graphic goes through $DisplayFunction once it is set.
    private IExpr evaluate(IExpr e) throws MLException {
        aborted = false;
        engine.setStopRequested(false);
        evaluating = true;
        IExpr result = evaluator.eval(e);
        evaluating = false;
        try {
            if (menu != null) {
                menu.join();
            }
        } catch (InterruptedException x) {
        }
        menu = null;
        if (aborted) {
            text.reset();
            return S.$Aborted;
        }
        IExpr head = result.head();
        IExpr display = S.$DisplayFunction.assignedValue();
        if (display != null && (head == S.Graphics || head == S.Graphics3D || head == S.JSFormData)) {
            result = evaluator.eval(F.unaryAST1(display, result));
        }
        return result;
    }

    private void abort() {
        aborted = true;
        engine.stopRequest();
    }

    // Answered with a TextPacket: a aborts, anything else goes on.
    private void interruptMenu() {
        try {
            send("MenuPacket", F.C1, F.stringx("Interrupt: a to abort, c to continue? "));
            if (reply().trim().equals("a")) {
                abort();
            }
        } catch (MLException e) {
        }
    }

    // The text of the next packet, the answer to a prompt.
    private String reply() throws MLException {
        return read().first().toString();
    }

    // ---- expressions over the link

    // A number sent as text is parsed, so its digits and precision stay.
    private IExpr read() throws MLException {
        switch (link.getType()) {
        case 70:
            IExpr[] args = new IExpr[link.getArgCount()];
            IExpr head = read();
            for (int i = 0; i < args.length; i++) {
                args[i] = read();
            }
            return F.ast(args, head);
        case 34:
            return F.stringx(link.getString());
        case 42:
        case 43:
            if (link.getRawType() != link.getType()) {
                return link.getType() == 43 ? F.ZZ(link.getInteger()) : F.num(link.getDouble());
            }
            // a number sent as text falls through to be parsed
        default:
            return evaluator.parse(link.getString());
        }
    }

    // An integer beyond int and a real beyond double precision go out as text.
    private void write(IExpr e) throws MLException {
        if (e.isAST()) {
            link.putNext(70);
            link.putArgCount(e.argSize());
            write(e.head());
            for (int i = 1; i <= e.argSize(); i++) {
                write(((IAST) e).get(i));
            }
        } else if (e.isString()) {
            link.putString(e.toString());
        } else if (e.isSymbol()) {
            link.putSymbol(((ISymbol) e).getSymbolName());
        } else if (e.isFraction()) {
            write(F.binaryAST2(S.Rational, ((IFraction) e).numerator(), ((IFraction) e).denominator()));
        } else if (e.isNumber() && !e.isReal()) {
            write(F.binaryAST2(S.Complex, e.re(), e.im()));
        } else if (e.isInteger() && e.toIntDefault() != Integer.MIN_VALUE) {
            link.putInteger(e.toIntDefault());
        } else if (e.isMachineNumber()) {
            link.putDouble(e.evalDouble());
        } else {
            link.putType(e.isInteger() ? 43 : 42);
            link.putString(e.toString());
        }
    }

    // The engine keeps the symbol's case on the interrupt menu's thread too.
    private void send(String head, IExpr... args) throws MLException {
        send(F.ast(args, F.symbol(head, engine)));
    }

    // Sends the text waiting, then the packet.
    private synchronized void send(IExpr packet) throws MLException {
        String pending = text.toString(StandardCharsets.UTF_8).stripTrailing();
        text.reset();
        if (!pending.isEmpty()) {
            link.putFunction("TextPacket", 1);
            link.putString(pending);
        }
        write(packet);
        link.endPacket();
    }
}
