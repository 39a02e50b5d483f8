/*
 * Holds one colour as three int channels, red, green and blue. The no-argument constructor leaves
 * all three at 0, and each setter changes one channel on its own.
 */
package com.cyvevex.dp4mobile.common.models.config.elements;

/** An RGB colour of the theme. The no-arg colour is black. */
public class AccountInfo {
    private int red;
    private int green;
    private int blue;

    public AccountInfo() {
    }

    /**
     * Stores the three values exactly as given, with nothing clamped or checked, so the caller
     * must keep them in whatever range the renderer expects.
     */
    public AccountInfo(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }
}
