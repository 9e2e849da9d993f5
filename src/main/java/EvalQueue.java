// EvalQueue class
//
// a single item queue

class EvalQueue {
    private String inputStr;
    private boolean abort = false;

    /**
     * Overwrites any value not yet taken, then wakes one waiting get.
     */
    public synchronized void put(String input) {
        inputStr = input;
        notify();
    }

    /**
     * Blocks until a value is present, then removes and returns it; after abort, a get on an empty
     * slot throws instead of waiting.
     */
    public synchronized String get() throws InterruptedException {
        while (inputStr == null) {
            if (abort) {
                throw new InterruptedException();
            }
            wait();
        }
        String input = inputStr;
        inputStr = null;
        return input;
    }

    public synchronized boolean isEmpty() {
        return inputStr == null;
    }

    public synchronized boolean isFull() {
        return inputStr != null;
    }

    /**
     * The flag is never cleared.
     */
    public synchronized void abort() {
        abort = true;
        notify();
    }
}
