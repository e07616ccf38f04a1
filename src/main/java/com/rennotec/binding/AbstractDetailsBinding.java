/*
 * Declares the base type for a binding that holds two strings and a Boolean and exposes a
 * ConstraintLayout container with two TextViews; a subclass stores the variables through the
 * abstract setters and pushes them into the views.
 */
package com.rennotec.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractDetailsBinding extends ViewDataBinding {

    // variables
    protected String firstText;
    protected String secondText;
    protected Boolean flag;

    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout container;
    @NonNull
    public final TextView firstTextView;
    @NonNull
    public final TextView secondTextView;


    /**
     * Keeps the three views handed in by the subclass, which DetailsBindingImpl takes from its
     * mapped layout; the fields are final, so a binding stays tied to one view tree.
     */
    protected AbstractDetailsBinding(Object bindingComponent, View root, int localFieldCount
                                     , androidx.constraintlayout.widget.ConstraintLayout container
                                     , TextView firstTextView
                                     , TextView secondTextView
                                    ) {
        super(bindingComponent, root, localFieldCount);
        this.container = container;
        this.firstTextView = firstTextView;
        this.secondTextView = secondTextView;
    }


    public abstract void setFirstText(@Nullable String firstText);


    public abstract void setSecondText(@Nullable String secondText);


    public abstract void setFlag(@Nullable Boolean flag);


}
