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

public class SymjaKernel {
    // What Symja 3.0.0 lacks for what the programs send: Transpose of deeper arrays swaps the first
    // two levels.
    private static final String COMPAT = "Unprotect[Transpose];"
            + "Transpose[a_ /; ArrayDepth[a] > 2] := Transpose[a, Join[{2, 1}, Range[3, ArrayDepth[a]]]];";

    private final MLink link;
    private final ExprEvaluator evaluator;
    private final EvalEngine engine;
    // Print output and messages, sent as text packets ahead of the next packet.
    private final ByteArrayOutputStream text = new ByteArrayOutputStream();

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
        PrintStream print = new PrintStream(text, true, StandardCharsets.UTF_8);
        engine.setOutPrintStream(print);
        engine.setErrorPrintStream(print);
        evaluator.eval(COMPAT);
        link.setMessageHandler(message -> {
            if (message == 1) {
                System.exit(0);
            }
        });
    }

    private void run() throws MLException {
        send("InputNamePacket", F.stringx("In[1]:= "));
        while (true) {
            IExpr packet = read();
            if (packet.isAST(F.symbol("EvaluatePacket"), 2)) {
                send("ReturnPacket", evaluator.eval(packet.first()));
            }
        }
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

    // Sends the text waiting, then head[args] as one packet.
    private synchronized void send(String head, IExpr... args) throws MLException {
        String pending = text.toString(StandardCharsets.UTF_8).stripTrailing();
        text.reset();
        if (!pending.isEmpty()) {
            link.putFunction("TextPacket", 1);
            link.putString(pending);
        }
        link.putFunction(head, args.length);
        for (IExpr arg : args) {
            write(arg);
        }
        link.endPacket();
    }
}
