// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestions (simplified: plain texts).
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    public Suggestions(List<String> list) { }
}
