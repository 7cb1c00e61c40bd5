// Stand-in for Paper's org.bukkit.util.Vector (only what Vigil calls).
package org.bukkit.util;

public class Vector implements Cloneable {
    protected double x, y, z;

    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vector add(Vector v) { x += v.x; y += v.y; z += v.z; return this; }
    public Vector subtract(Vector v) { x -= v.x; y -= v.y; z -= v.z; return this; }
    public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }
    public double dot(Vector v) { return x * v.x + y * v.y + z * v.z; }
    public double length() { return Math.sqrt(dot(this)); }
    public double distanceSquared(Vector v) { return clone().subtract(v).dot(clone().subtract(v)); }
    public Vector normalize() { return multiply(1 / length()); }
    /**
     * This is always a plain Vector, even for a subclass, whereas Bukkit's clone keeps the
     * subclass.
     */
    public Vector clone() { return new Vector(x, y, z); }
    public boolean equals(Object o) { return o instanceof Vector v && Math.abs(x - v.x) < 1e-6 && Math.abs(y - v.y) < 1e-6 && Math.abs(z - v.z) < 1e-6; }
    public int hashCode() { return java.util.Objects.hash(x, y, z); }
    public String toString() { return x + "," + y + "," + z; }
}
