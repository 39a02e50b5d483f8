/*
 * A mutable set of independent flags and values that control how a response or transaction is
 * handled. It holds an active flag, two grouping switches each paired with a pattern, a
 * serial-shown flag, an amount limit, and the flags for what happens to the result.
 */
package com.cyvevex.dp4mobile.common.models.schema.config;

/**
 * How a response or transaction is shown and handled: grouping of the response and receipt
 * texts, the amount limit, and what happens to the result (kept, stored, submitted, confirmed).
 */
public class Validator {
    private boolean enabled;
    private boolean txGrouped;
    private String txGroupPattern;
    private boolean rxGrouped;
    private String rxGroupPattern;
    private boolean serialShown;
    /**
     * Defaults to 0, and no range is enforced, so any int, including a negative one, is stored as
     * given.
     */
    private int amountLimit;
    private boolean editable;
    private boolean cached;
    private boolean stored;
    private boolean submit;
    private boolean confirm;
    private boolean async;

    /**
     * Reads the same field that setEnabled writes; the two names refer to one flag.
     */
    public boolean isActive() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Each grouping switch comes with its own pattern. Both start as false and null, so a pattern
     * can be null while its switch is off.
     */
    public boolean isTxGrouped() {
        return txGrouped;
    }

    public String getTxGroupPattern() {
        return txGroupPattern;
    }

    public boolean isRxGrouped() {
        return rxGrouped;
    }

    public String getRxGroupPattern() {
        return rxGroupPattern;
    }

    public boolean isSerialShown() {
        return serialShown;
    }

    public void setSerialShown(boolean serialShown) {
        this.serialShown = serialShown;
    }

    public int getAmountLimit() {
        return amountLimit;
    }

    public void setAmountLimit(int amountLimit) {
        this.amountLimit = amountLimit;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public boolean isStored() {
        return stored;
    }

    public void setStored(boolean stored) {
        this.stored = stored;
    }

    /**
     * The result flags (cached, stored, submit, confirm and async) are separate booleans, and no
     * setter changes any flag but its own.
     */
    public boolean requiresSubmit() {
        return submit;
    }

    public void setSubmit(boolean submit) {
        this.submit = submit;
    }

    public boolean requiresConfirm() {
        return confirm;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }
}
