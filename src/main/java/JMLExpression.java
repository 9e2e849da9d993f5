/*
 * Java tree of Mathematica expressions read from and written to an MLink. getExpression dispatches
 * on the next token's type to build strings, symbols, reals, integers or functions, and
 * JMLFunction.get recurses back into it for the head and each argument. Subclasses supply put and
 * getType; getPart throws by default, so only composite expressions have parts, with index 0 as
 * the head. The evaluate helper and main run a round trip against a launched kernel.
 */
import com.wolfram.jml.MLEnvironment;
import com.wolfram.jml.MLink;
import com.wolfram.jml.util.MathKernel;

public abstract class JMLExpression {

    // read in expression from MathLink

    public static JMLExpression getExpression(MLink lk) throws com.wolfram.jml.MLException {
        switch (lk.getType()) {
        case 34: // String token
            return new JMLString(lk.getString());
        case 35: // Symbol token.
            return new JMLSymbol(lk.getSymbol());
        case 42: // Decimal token.
            // When the raw type is also the decimal token, JMLRealString.get reads it; any other
            // raw form is read as a double.
            if (lk.getRawType() == 42) {
                return JMLRealString.get(lk);
            } else {
                return new JMLReal(lk.getDouble());
            }
        case 43: // Integer token.
            // The same split for integers: JMLIntegerString keeps the token text and falls back to
            // it when it cannot be read as an int.
            if (lk.getRawType() == 43) {
                return JMLIntegerString.get(lk);
            } else {
                return new JMLInteger(lk.getInteger());
            }
        case 70: // Function token.
            return JMLFunction.get(lk);
        default:
            // Any other token type throws rather than returning null.
            throw new com.wolfram.jml.MLException("Unknown type");
        }
    }

    // write out expression to MathLink

    public static void putExpression(MLink lk, JMLExpression jexpr) throws com.wolfram.jml.MLException {
        jexpr.put(lk);
    }

    /**
     * Unlike putExpression, this ends and flushes the packet, so the kernel receives it
     * immediately.
     */
    public static void putPacket(MLink lk, JMLExpression jexpr) throws com.wolfram.jml.MLException {
        jexpr.put(lk);
        lk.endPacket();
        lk.flush();
    }

    // methods for virtual implementation

    public abstract void put(MLink lk) throws com.wolfram.jml.MLException;

    public abstract int getType();

    public JMLExpression getPart(int i) {
        // Atoms have no parts, so getHead on an atom throws as well.
        throw new ArrayIndexOutOfBoundsException();
    }

    public JMLExpression getHead() {
        return getPart(0);
    }

    // evaluate JMLExpression via link

    private static JMLExpression evaluate(MLink lk, JMLExpression expr) throws com.wolfram.jml.MLException {
        JMLExpression[] eval = new JMLExpression[1];
        eval[0] = expr;
        // Wraps the expression as EvaluatePacket[expr] so the kernel evaluates it and replies.
        JMLFunction evalPacket = new JMLFunction("EvaluatePacket", eval);
        putPacket(lk, evalPacket);

        // Discards whole packets until one headed by the symbol ReturnPacket arrives; part 1 of
        // that packet is the result.
        while (true) {
            expr = JMLExpression.getExpression(lk);
            JMLExpression head = expr.getHead();
            if (((JMLSymbol) head).getSymbolName().equals("ReturnPacket")) {
                break;
            }
        }

        return expr.getPart(1);
    }


    // main for testing.

    public static void main(String argv[]) throws com.wolfram.jml.MLException {
        if (argv.length < 1) {
            System.err.println("Usage: JMLExpression symbol n1 n2 ... (shows symbol's options, adds numbers)");
            return;
        }
        MLEnvironment env = new MLEnvironment();
        MLink lk = new MathKernel(env);

        try {

            JMLExpression symbol = new JMLSymbol(argv[0]);
            JMLExpression[] args = new JMLExpression[1];
            args[0] = symbol;
            JMLFunction options = new JMLFunction("Options", args);

            System.out.println(options + " = " + evaluate(lk, options));

            // args[0] is the head Plus and argv[1] onward become integer arguments, so "x 2 3"
            // builds Plus with arguments 2 and 3; a non-numeric argument throws
            // NumberFormatException.
            args = new JMLExpression[argv.length];
            args[0] = new JMLSymbol("Plus");
            for (int i = 1; i < argv.length; i += 1) {
                args[i] = new JMLInteger(Integer.parseInt(argv[i]));
            }
            JMLFunction plus = new JMLFunction(args);

            System.out.println(plus + " = " + evaluate(lk, plus));
        } finally {
            // Closes the link even when an evaluation throws.
            lk.close();
        }
    }
}
