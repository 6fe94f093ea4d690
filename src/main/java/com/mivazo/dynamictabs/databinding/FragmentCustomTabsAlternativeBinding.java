/*
 * Wraps the web view and Lottie animation view of the fragment_custom_tabs_alternative layout in
 * typed fields. It follows the same inflate-then-bind flow: inflate creates the tree unattached,
 * adds it to the parent only on request, and bind checks both children by id before building the
 * binding.
 */
package com.mivazo.dynamictabs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.mivazo.dynamictabs.R;

public final class FragmentCustomTabsAlternativeBinding implements ViewBinding {
    public final WebView infoView;
    public final LottieAnimationView planetsLoader;
    private final FrameLayout rootView;

    private FragmentCustomTabsAlternativeBinding(FrameLayout rootView, WebView infoView, LottieAnimationView planetsLoader) {
        this.rootView = rootView;
        this.infoView = infoView;
        this.planetsLoader = planetsLoader;
    }

    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static FragmentCustomTabsAlternativeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentCustomTabsAlternativeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false here and calling addView below attaches the root at most once; a null
        // parent with attachToParent true throws at addView.
        View root = inflater.inflate(R.layout.fragment_custom_tabs_alternative, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentCustomTabsAlternativeBinding bind(View rootView) {
        // infoView is checked first, so when both views are absent the error names infoView, the
        // id still held in id.
        int id = R.id.infoView;
        WebView infoView = (WebView) ViewBindings.findChildViewById(rootView, id);
        if (infoView != null) {
            id = R.id.planetsLoader;
            LottieAnimationView planetsLoader = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
            if (planetsLoader != null) {
                // The root is cast to FrameLayout here, so a layout with a different root type
                // fails with a ClassCastException.
                return new FragmentCustomTabsAlternativeBinding((FrameLayout) rootView, infoView, planetsLoader);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
