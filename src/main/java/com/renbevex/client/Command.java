/*
 * Holds a text and an int given to the constructor; both fields are final, so the getters always
 * return those values.
 */
package com.renbevex.client;

/** One "KEY=value" line of a plan file. */
public class Command {
    private final String mContent;
    private final int mValue;

    public Command(String content, int value) {
        mContent = content;
        mValue = value;
    }

    public String getContent() {
        return mContent;
    }

    public int getValue() {
        return mValue;
    }
}
