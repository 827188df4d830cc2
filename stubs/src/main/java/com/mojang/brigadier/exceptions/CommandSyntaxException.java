// Stand-in for Mojang's Brigadier: unknown, incomplete or bad command input.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
