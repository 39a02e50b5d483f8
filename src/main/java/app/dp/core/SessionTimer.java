package app.dp.core;

public class SessionTimer {
    private static SessionTimer instance;
    private int    timeoutMillis;
    /**
     * Long.MAX_VALUE means not running; the first remainingMillis() call starts the timer.
     */
    private long   startedAt = Long.MAX_VALUE;

    private SessionTimer() {
    }

    /**
     * Creation is unsynchronized, so first use must come from a single thread.
     */
    public static SessionTimer getInstance() {
        if (instance == null) instance = new SessionTimer();
        return instance;
    }

    /**
     * Returns the remaining time in ms, starting the timer if it is not running.
     *
     * @return the remaining time in ms
     */
    public long remainingMillis() {
        if (startedAt == Long.MAX_VALUE) startedAt = System.currentTimeMillis();
        // Example: with a timeout of 30000 ms started 31000 ms ago, this returns -1000. An unset
        // timeout is 0.
        return timeoutMillis - (System.currentTimeMillis() - startedAt);
    }

    /**
     * Returns true if the timer has expired, and restarts it in that case.
     *
     * @return true when timed out
     */
    public boolean restartIfExpired() {
        // Strictly negative: exactly 0 ms left is not yet expired.
        boolean timedOut = remainingMillis() < 0;
        if (timedOut) startedAt = System.currentTimeMillis();
        return timedOut;
    }

    public void reset() {
        startedAt = Long.MAX_VALUE;
    }

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }
}
