// Stands in for the missing link library: one end of a link. Both directions carry tokens, each a
// type byte and an int (a function's argument count, a message's number, or the length of the
// UTF-8 text that follows). Packets are functions headed by a packet symbol. A thread reads the
// incoming tokens as they arrive, so out-of-band messages reach their handler at once.
package com.wolfram.jml;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.IntConsumer;

public class MLink {
    // Token types besides function 70, string 34, symbol 35 and numbers sent as text, 42 and 43.
    private static final int INTEGER = 'I', REAL = 'D', MESSAGE = 'M', END = -1;

    private static final Map<String, Integer> PACKETS = Map.of("InputPacket", 1, "TextPacket", 2,
            "ReturnPacket", 3, "ReturnTextPacket", 4, "MenuPacket", 6, "InputNamePacket", 8,
            "OutputNamePacket", 9, "SyntaxPacket", 10, "DisplayEndPacket", 12, "InputStringPacket", 21);

    private static class Token {
        final int type;
        final int count;
        final String text;

        Token(int type, int count, String text) {
            this.type = type;
            this.count = count;
            this.text = text;
        }
    }

    private final DataOutputStream out;
    private final LinkedBlockingQueue<Token> incoming = new LinkedBlockingQueue<>();
    // Tokens taken from incoming: the next one to read, and those a mark may read again.
    private final List<Token> read = new ArrayList<>();
    private int position;
    private int marks;
    // Expressions still unread in the current packet.
    private int left;
    private int putType;
    private volatile boolean aborted;
    private volatile IntConsumer messageHandler;

    MLink(InputStream in, OutputStream out) {
        this.out = new DataOutputStream(new BufferedOutputStream(out));
        Thread reader = new Thread(() -> receive(new DataInputStream(new BufferedInputStream(in))));
        reader.setDaemon(true);
        reader.start();
    }

    protected MLink(Process process) {
        this(process.getInputStream(), process.getOutputStream());
    }

    // The end of the input counts as a terminate message.
    private void receive(DataInputStream in) {
        try {
            while (true) {
                int type = in.readUnsignedByte();
                int n = in.readInt();
                if (type == MESSAGE) {
                    message(n);
                } else if (type == 70) {
                    incoming.add(new Token(type, n, null));
                } else {
                    byte[] text = new byte[n];
                    in.readFully(text);
                    incoming.add(new Token(type, 0, new String(text, StandardCharsets.UTF_8)));
                }
            }
        } catch (IOException e) {
            message(1);
            incoming.add(new Token(END, 0, null));
        }
    }

    private void message(int n) {
        IntConsumer handler = messageHandler;
        if (handler != null) {
            handler.accept(n);
        }
    }

    // Called on the reading thread with each message that arrives: 1 terminate, 2 interrupt, 3 abort.
    public void setMessageHandler(IntConsumer handler) {
        messageHandler = handler;
    }

    // ---- reading

    private Token peek() throws MLException {
        if (position == read.size()) {
            flush();
            try {
                read.add(incoming.take());
            } catch (InterruptedException e) {
                throw new MLException("interrupted");
            }
        }
        Token t = read.get(position);
        if (aborted || t.type == END) {
            throw new MLException(aborted ? "link aborted" : "link closed");
        }
        return t;
    }

    private Token take() throws MLException {
        Token t = peek();
        position++;
        left += (t.type == 70) ? t.count : -1;
        if (marks == 0) {
            read.subList(0, position).clear();
            position = 0;
        }
        return t;
    }

    public int getType() throws MLException {
        int type = peek().type;
        return type == INTEGER ? 43 : type == REAL ? 42 : type;
    }

    public int getNext() throws MLException {
        return getType();
    }

    // 42 and 43 only for a number sent as text.
    public int getRawType() throws MLException {
        return peek().type;
    }

    public int getArgCount() throws MLException {
        if (peek().type != 70) {
            throw new MLException("not a function");
        }
        return take().count;
    }

    // Any atom's text.
    public String getString() throws MLException {
        if (peek().type == 70) {
            throw new MLException("not an atom");
        }
        return take().text;
    }

    public String getSymbol() throws MLException {
        return getString();
    }

    public byte[] getByteString(int missing) throws MLException {
        return getString().getBytes(StandardCharsets.UTF_8);
    }

    public int getInteger() throws MLException {
        try {
            int value = Integer.parseInt(number(false));
            take();
            return value;
        } catch (NumberFormatException e) {
            throw new MLException("not an int: " + peek().text);
        }
    }

    public double getDouble() throws MLException {
        try {
            double value = Double.parseDouble(number(true));
            take();
            return value;
        } catch (NumberFormatException e) {
            throw new MLException("not a double: " + peek().text);
        }
    }

    private String number(boolean real) throws MLException {
        int type = getType();
        if (type != 43 && !(real && type == 42)) {
            throw new MLException("not a number");
        }
        return peek().text;
    }

    public MLDoubleArray getDoubleArray() throws MLException {
        List<Double> data = new ArrayList<>();
        List<Integer> dims = new ArrayList<>();
        List<String> heads = new ArrayList<>();
        getArray(() -> data.add(getDouble()), dims, heads, 0);
        return new MLDoubleArray(data.stream().mapToDouble(Double::doubleValue).toArray(),
                dims.stream().mapToInt(Integer::intValue).toArray(), heads.toArray(new String[0]));
    }

    public MLIntegerArray getIntegerArray() throws MLException {
        List<Integer> data = new ArrayList<>();
        getArray(() -> data.add(getInteger()), new ArrayList<>(), new ArrayList<>(), 0);
        return new MLIntegerArray(data.stream().mapToInt(Integer::intValue).toArray());
    }

    private interface Element {
        void read() throws MLException;
    }

    // Nested functions down to the elements; the first function met at a level gives its size and
    // head.
    private void getArray(Element element, List<Integer> dims, List<String> heads, int level)
            throws MLException {
        if (getType() != 70) {
            element.read();
            return;
        }
        int n = getArgCount();
        String head = getSymbol();
        if (level == dims.size()) {
            dims.add(n);
            heads.add(head);
        }
        for (int i = 0; i < n; i++) {
            getArray(element, dims, heads, level + 1);
        }
    }

    // Drops what is left of the current packet, takes the next one's head and leaves its arguments.
    public int nextPacket() throws MLException {
        newPacket();
        left = 1;
        getArgCount();
        return PACKETS.getOrDefault(getSymbol(), 0);
    }

    public void newPacket() throws MLException {
        while (left > 0) {
            take();
        }
    }

    public MLMark createMark() {
        marks++;
        return new MLMark(position, left);
    }

    public void seekMark(MLMark mark, int offset) {
        position = mark.position;
        left = mark.left;
    }

    public void destroyMark(MLMark mark) {
        marks--;
    }

    // Makes this side's pending and later reads throw.
    public void abort() {
        aborted = true;
        incoming.add(new Token(END, 0, null));
    }

    // ---- writing

    private void put(int type, int count, String text) throws MLException {
        try {
            synchronized (out) {
                out.writeByte(type);
                if (text == null) {
                    out.writeInt(count);
                } else {
                    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                    out.writeInt(bytes.length);
                    out.write(bytes);
                }
            }
        } catch (IOException e) {
            throw new MLException(e.toString());
        }
        putType = 0;
    }

    // 70 starts a function, whose argument count comes next; 42 or 43 sends the next string as a
    // number.
    public void putType(int type) {
        putType = type;
    }

    public void putNext(int type) {
        putType(type);
    }

    public void putArgCount(int n) throws MLException {
        put(70, n, null);
    }

    public void putFunction(String head, int n) throws MLException {
        putArgCount(n);
        putSymbol(head);
    }

    public void putString(String s) throws MLException {
        put(putType == 42 || putType == 43 ? putType : 34, 0, s);
    }

    public void putSymbol(String s) throws MLException {
        put(35, 0, s);
    }

    public void putInteger(int i) throws MLException {
        put(INTEGER, 0, Integer.toString(i));
    }

    public void putDouble(double d) throws MLException {
        put(REAL, 0, Double.toString(d));
    }

    public void putDoubleArray(MLDoubleArray array) throws MLException {
        putArray(array, 0, 0);
    }

    private int putArray(MLDoubleArray array, int level, int next) throws MLException {
        if (level == array.dims.length) {
            putDouble(array.data[next]);
            return next + 1;
        }
        putFunction(array.heads[level], array.dims[level]);
        for (int i = 0; i < array.dims[level]; i++) {
            next = putArray(array, level + 1, next);
        }
        return next;
    }

    public void endPacket() throws MLException {
        flush();
    }

    public void flush() throws MLException {
        try {
            synchronized (out) {
                out.flush();
            }
        } catch (IOException e) {
            throw new MLException(e.toString());
        }
    }

    // Sent at once; the other side's reading thread hands it to the handler as it arrives, before
    // the tokens still waiting ahead of it are read.
    public void putMessage(int n) {
        try {
            put(MESSAGE, n, null);
            flush();
        } catch (MLException e) {
        }
    }

    public void activate() {
    }

    public void connect() {
    }

    public void close() {
        try {
            out.close();
        } catch (IOException e) {
        }
    }
}
