// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException (a plain message).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
