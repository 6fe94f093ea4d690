/*
 * Wraps the views of the activity_main layout in typed fields so callers reach them without
 * repeated id lookups. Either inflate overload builds the view tree from the layout without
 * attaching it, adds it to the given parent only on request, and then passes the root to bind.
 * bind looks up each required child by id and either returns a filled binding or throws. getRoot
 * returns the root ConstraintLayout to be shown by the caller. The constructor is private and only
 * bind calls it, so every binding comes from a completed lookup.
 */
package com.mivazo.dynamictabs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivazo.dynamictabs.R;

public final class ActivityMainBinding implements ViewBinding {
    public final FrameLayout colorBack;
    public final FragmentContainerView firstContainerView;
    public final ImageButton firstWindowButton;
    public final ImageView imageView;
    public final LinearLayout linearLayout;
    public final ConstraintLayout main;
    public final FragmentContainerView secContainerView;
    public final FrameLayout secWindowButton;
    /**
     * Holds the same object as main, because bind casts the root view for both; it is kept private
     * so getRoot can return it with its concrete type.
     */
    private final ConstraintLayout rootView;

    private ActivityMainBinding(ConstraintLayout rootView, FrameLayout colorBack, FragmentContainerView firstContainerView, ImageButton firstWindowButton, ImageView imageView, LinearLayout linearLayout, ConstraintLayout main, FragmentContainerView secContainerView, FrameLayout secWindowButton) {
        this.rootView = rootView;
        this.colorBack = colorBack;
        this.firstContainerView = firstContainerView;
        this.firstWindowButton = firstWindowButton;
        this.imageView = imageView;
        this.linearLayout = linearLayout;
        this.main = main;
        this.secContainerView = secContainerView;
        this.secWindowButton = secWindowButton;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToParent false, the root is returned unattached and the
        // caller must attach it.
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflation always passes false so the root is added at most once, by the explicit addView
        // below; asking to attach while passing a null parent fails with a NullPointerException at
        // addView.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        // Each lookup writes its id into id before searching, so when a lookup returns null the
        // nested ifs fall through with id still naming that view; if colorBack is found but
        // firstContainerView is not, id holds R.id.firstContainerView when the message is built.
        int id = R.id.colorBack;
        FrameLayout colorBack = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (colorBack != null) {
            id = R.id.firstContainerView;
            FragmentContainerView firstContainerView = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
            if (firstContainerView != null) {
                id = R.id.firstWindowButton;
                ImageButton firstWindowButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
                if (firstWindowButton != null) {
                    id = R.id.imageView;
                    ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
                    if (imageView != null) {
                        id = R.id.linearLayout;
                        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                        if (linearLayout != null) {
                            // main is not looked up by id; it is the root itself, so a root of
                            // another type fails here with a ClassCastException instead of the
                            // missing-view error.
                            ConstraintLayout main = (ConstraintLayout) rootView;
                            id = R.id.secContainerView;
                            FragmentContainerView secContainerView = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
                            if (secContainerView != null) {
                                id = R.id.secWindowButton;
                                FrameLayout secWindowButton = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                                if (secWindowButton != null) {
                                    return new ActivityMainBinding((ConstraintLayout) rootView, colorBack, firstContainerView, firstWindowButton, imageView, linearLayout, main, secContainerView, secWindowButton);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Converts the numeric id of the first missing view into its resource name for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
