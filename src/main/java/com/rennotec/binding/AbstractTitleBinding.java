/*
 * Declares the base type for a binding with one String variable and two TextViews;
 * TitleBindingImpl writes that string into secondView only.
 */
package com.rennotec.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractTitleBinding extends ViewDataBinding {

    // variables
    protected String text;

    // views
    @NonNull
    public final TextView firstView;
    @NonNull
    public final TextView secondView;


    /**
     * The subclass passes firstView then secondView, which TitleBindingImpl takes from bindings[2]
     * and bindings[1].
     */
    protected AbstractTitleBinding(Object bindingComponent, View root, int localFieldCount
                                   , TextView firstView
                                   , TextView secondView
                                  ) {
        super(bindingComponent, root, localFieldCount);
        this.firstView = firstView;
        this.secondView = secondView;
    }


    public abstract void setText(@Nullable String text);


}
