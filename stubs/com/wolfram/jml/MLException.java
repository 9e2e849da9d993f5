// Stands in for the missing link library: the error that every link operation throws.
package com.wolfram.jml;

public class MLException extends Exception {
    public MLException(String message) {
        super(message);
    }
}
