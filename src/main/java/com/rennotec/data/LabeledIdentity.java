package com.rennotec.data;

import d.b.a.h.d.b_2;

public final class LabeledIdentity implements b_2 {

    private String label;
    private String identifier;

    /**
     * id comes first and name second. Swapping the arguments swaps what d() and getName() return.
     */
    public LabeledIdentity(String id, String name) {
        this.identifier = id;
        this.label = name;
    }

    @Override
    public String a() {
        // Always "default", whatever the constructor was given.
        return "default";
    }

    @Override
    public String d() {
        return this.identifier;
    }

    @Override
    public String getName() {
        return this.label;
    }
}
