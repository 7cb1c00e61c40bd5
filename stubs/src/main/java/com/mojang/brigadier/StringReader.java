// Stand-in for Brigadier's com.mojang.brigadier.StringReader (only what the stand-in's parser needs).
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }
    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && (Character.isLetterOrDigit(peek()) && peek() < 128 || "_-.+".indexOf(peek()) >= 0)) cursor++;
        return string.substring(start, cursor);
    }

    /** A word, or the text between quotes (simplified: no escapes). */
    public String readString() throws CommandSyntaxException {
        if (!canRead() || peek() != '"' && peek() != '\'') return readUnquotedString();
        int end = string.indexOf(peek(), cursor + 1);
        if (end < 0) throw new CommandSyntaxException("Unclosed quoted string");
        String text = string.substring(cursor + 1, end);
        cursor = end + 1;
        return text;
    }

    /** Reads up to the next space (Brigadier stops at the first character no number has). */
    public int readInt() throws CommandSyntaxException {
        String number = getRemaining().split(" ", 2)[0];
        // Moves past the token before parsing, so after an invalid integer the cursor stays behind
        // it; Brigadier puts the cursor back where the number began.
        cursor += number.length();
        if (number.isEmpty()) throw new CommandSyntaxException("Expected integer");
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + number + "'");
        }
    }
}
