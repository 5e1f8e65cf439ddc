/*
 * An immutable codec value made of an opaque id and a name. Equality and hashing use both, so it
 * can serve as a map key or a list item.
 */
package com.teamdev.jxcapture;

import java.util.Objects;

/**
 * A codec id with its display name.
 */
public class Codec {
    private final Object id;
    private final String name;

    public Codec(Object id, String name) {
        this.id = id;
        this.name = name;
    }

    public Object getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Codec)) {
            return false;
        }
        // Either field may be null; Objects.equals treats two nulls as equal.
        return Objects.equals(id, ((Codec) o).id) && Objects.equals(name, ((Codec) o).name);
    }

    public int hashCode() {
        return Objects.hash(id, name);
    }

    public String toString() {
        return name + "[" + id + "]";
    }
}
