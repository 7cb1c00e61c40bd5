// Stand-in for Brigadier's com.mojang.brigadier.suggestion.SuggestionsBuilder (only what Vigil calls).
package com.mojang.brigadier.suggestion;

import java.util.*;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> texts = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) { remaining = input.substring(start); }
    public String getRemainingLowerCase() { return remaining.toLowerCase(Locale.ROOT); }
    /**
     * The texts go to a Suggestions stub that keeps none of them.
     */
    public Suggestions build() { return new Suggestions(texts); }
    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(build()); }

    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(remaining)) texts.add(text);
        return this;
    }
}
