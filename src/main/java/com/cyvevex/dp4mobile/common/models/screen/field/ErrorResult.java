package com.cyvevex.dp4mobile.common.models.screen.field;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

/**
 * A message box: its message and details. A fatal one closes the app when dismissed; a progress
 * one is a box that cannot be dismissed. The message id is 1 for an error, 0 for a message.
 */
public class ErrorResult {

    private final String message;
    private final String details;
    private final int messageId;
    private boolean fatal;
    private boolean progress;

    public ErrorResult(ControllerException cause) {
        this.message = cause.getMessage();
        this.details = cause.getKey();
        this.messageId = 1;
    }

    public ErrorResult(String message, String details) {
        this.message = message;
        this.details = details;
        this.messageId = 0;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }

    public int getMessageId() {
        return messageId;
    }

    public boolean isFatal() {
        return fatal;
    }

    public void setFatal(boolean fatal) {
        this.fatal = fatal;
    }

    public boolean isProgress() {
        return progress;
    }

    public void setProgress(boolean progress) {
        this.progress = progress;
    }

}
