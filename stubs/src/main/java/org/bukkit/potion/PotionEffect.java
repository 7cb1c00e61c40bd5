// Stand-in for Paper's org.bukkit.potion.PotionEffect (only what Vigil calls).
package org.bukkit.potion;

import java.util.Objects;

public class PotionEffect {
    public static final int INFINITE_DURATION = -1;
    private final PotionEffectType type;
    private final int duration, amplifier;
    private final boolean ambient, particles, icon;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) { this(type, duration, amplifier, false, true, true); }

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        // A null type throws NullPointerException here, where Bukkit's check throws
        // IllegalArgumentException with this message.
        this.type = Objects.requireNonNull(type, "effect type cannot be null");
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.particles = particles;
        this.icon = icon;
    }

    public PotionEffectType getType() { return type; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isAmbient() { return ambient; }
    public boolean hasParticles() { return particles; }
    public boolean hasIcon() { return icon; }
    public boolean isInfinite() { return duration == INFINITE_DURATION; }
    public boolean equals(Object o) { return o instanceof PotionEffect e && type == e.type && duration == e.duration && amplifier == e.amplifier && ambient == e.ambient && particles == e.particles && icon == e.icon; }
    public int hashCode() { return Objects.hash(type, duration, amplifier, ambient, particles, icon); }
    public String toString() { return type + ":" + duration + "t-x" + amplifier; }
}
