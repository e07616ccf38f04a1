package com.rennotec.data;

import com.stfalcon.chatkit.commons.models.IUser;

public final class LabeledIdentity implements IUser {

    private String label;
    private String identifier;

    /**
     * id comes first and name second. Swapping the arguments swaps what getId() and getName() return.
     */
    public LabeledIdentity(String id, String name) {
        this.identifier = id;
        this.label = name;
    }

    @Override
    public String getAvatar() {
        // Always "default", whatever the constructor was given.
        return "default";
    }

    @Override
    public String getId() {
        return this.identifier;
    }

    @Override
    public String getName() {
        return this.label;
    }
}
