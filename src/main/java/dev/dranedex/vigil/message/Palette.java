/*
 * Holds six named text colors and turns them into the MiniMessage tags <accent>, <muted>, <good>,
 * <warn>, <bad> and <ink>. Messages calls resolver() once in its constructor and adds the result
 * to every parse.
 */
package dev.dranedex.vigil.message;

import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.minimessage.tag.Tag;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

public record Palette(
        TextColor accent,
        TextColor muted,
        TextColor good,
        TextColor warn,
        TextColor bad,
        TextColor ink
) {
    public static final Palette DEFAULT = new Palette(
            TextColor.color(0xC4F25A),
            TextColor.color(0x8FA6BF),
            TextColor.color(0x7FE0A0),
            TextColor.color(0xFFC65C),
            TextColor.color(0xFF6B5E),
            TextColor.color(0x1B2A4A)
    );

    /**
     * Each tag styles the text it encloses with its color, so <bad>denied</bad> shows in the bad
     * color.
     */
    public TagResolver resolver() {
        return TagResolver.resolver(
                TagResolver.resolver("accent", Tag.styling(accent)),
                TagResolver.resolver("muted", Tag.styling(muted)),
                TagResolver.resolver("good", Tag.styling(good)),
                TagResolver.resolver("warn", Tag.styling(warn)),
                TagResolver.resolver("bad", Tag.styling(bad)),
                TagResolver.resolver("ink", Tag.styling(ink))
        );
    }
}
