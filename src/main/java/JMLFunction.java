/*
 * Composite expression stored as one array: element 0 is the head, elements 1 to n the arguments.
 * get reads an argument count and then n+1 subexpressions; put writes the function type, the
 * count, then the head and arguments in order. toString prints Rule, RuleDelayed and List in arrow
 * or brace form, and every other function as head[args].
 */
import com.wolfram.jml.MLink;

public class JMLFunction extends JMLExpression {
    private JMLExpression[] parts;

    // constructor. expr[0] is the head

    public JMLFunction(JMLExpression expr[]) {
        // A head is required, so an empty array is rejected; clone copies the array, so later
        // changes to the caller's array leave this function unchanged.
        if (expr.length == 0) {
            throw new ArrayIndexOutOfBoundsException(0);
        }
        parts = expr.clone();
    }

    // constructor with explicit head

    public JMLFunction(JMLExpression head, JMLExpression args[]) {
        // An empty args gives a function with only a head, such as f[].
        parts = new JMLExpression[args.length + 1];
        parts[0] = head;
        for (int i = 0; i < args.length; i += 1) {
            parts[i + 1] = args[i];
        }
    }

    // constructor with symbolic head

    public JMLFunction(String sym, JMLExpression args[]) {
        this(new JMLSymbol(sym), args);
    }

    // construct a function by reading it in off the link

    public static JMLFunction get(MLink lk) throws com.wolfram.jml.MLException {
        int len = lk.getArgCount();
        // len+1 reads: the head first, then len arguments.
        JMLExpression[] expr = new JMLExpression[len + 1];
        for (int i = 0; i < expr.length; i += 1) {
            expr[i] = JMLExpression.getExpression(lk);
        }
        return new JMLFunction(expr);
    }

    // put out a JMLFunction over link

    public void put(MLink lk) throws com.wolfram.jml.MLException {
        lk.putType(70);
        // The argument count excludes the head.
        lk.putArgCount(parts.length - 1);
        for (int i = 0; i < parts.length; i += 1) {
            parts[i].put(lk);
        }
    }

    public int getType() {
        return 70;
    }

    public JMLExpression getPart(int i) {
        return parts[i];
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        // The special forms apply only when the head is a symbol; Rule and RuleDelayed need
        // exactly three parts, so parts {Rule, a, b} print as parts[1] + " -> " + parts[2].
        if (parts[0].getType() == 35) {
            String headSymbol = ((JMLSymbol) parts[0]).getSymbolName();
            if (headSymbol.equals("Rule") && parts.length == 3) {
                return parts[1] + " -> " + parts[2];
            } else if (headSymbol.equals("RuleDelayed") && parts.length == 3) {
                return parts[1] + " :> " + parts[2];
            } else if (headSymbol.equals("List")) {
                buf.append("{");
                for (int i = 1; i < parts.length; i += 1) {
                    buf.append(parts[i].toString());
                    if (i < parts.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append("}");
                return new String(buf);
            }
        }
        buf.append(parts[0].toString());
        buf.append("[");
        for (int i = 1; i < parts.length; i += 1) {
            buf.append(parts[i].toString());
            if (i < parts.length - 1) {
                buf.append(", ");
            }
        }
        buf.append("]");
        return new String(buf);
    }
}
