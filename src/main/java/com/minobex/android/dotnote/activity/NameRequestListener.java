package com.minobex.android.dotnote.activity;

/**
 * Asks the user for a note name; the answer comes back as the okMessage or cancelMessage code.
 */
public interface NameRequestListener {
    /**
     * The results arrive as message codes, so each caller picks its own codes.
     */
    public void requestName(String title, String defaultName, int okMessage, int cancelMessage);
}
