package com.alsato.boost.common.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c.h;
import com.bumptech.glide.c.m;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

import java.io.File;

/**
 * Each load overload routes to a named method that returns a GlideRequestBuilder<Drawable> instead
 * of the superclass type.
 */
public final class GlideRequestManager extends l {
    @Override
    public k a(File file) {
        return this.loadFile(file);
    }

    @Override
    public k a(Integer resourceId) {
        return this.loadInteger(resourceId);
    }

    @Override
    public k a(Object model) {
        return this.loadObject(model);
    }

    @Override
    public k a(String s) {
        return this.loadString(s);
    }

    public GlideRequestManager(com.bumptech.glide.e_2 glide, h lifecycle, m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * The cast holds only if the superclass builds the request through the a(Class) override
     * below.
     */
    public GlideRequestBuilder<Drawable> loadString(String s) {
        return (GlideRequestBuilder<Drawable>) super.a(s);
    }

    public GlideRequestBuilder<Drawable> loadFile(File file) {
        return (GlideRequestBuilder<Drawable>) super.a(file);
    }

    public GlideRequestBuilder<Drawable> loadInteger(Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.a(resourceId);
    }

    public GlideRequestBuilder<Drawable> loadObject(Object o) {
        return (GlideRequestBuilder<Drawable>) super.a(o);
    }

    /**
     * Options that are not already GlideRequestOptions are copied into a fresh GlideRequestOptions
     * first, so the superclass only ever receives that subclass.
     */
    @Override
    public void a(com.bumptech.glide.f.f requestOptions) {
        if (requestOptions instanceof GlideRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new GlideRequestOptions().applyOptions(requestOptions));
        }
    }

    @Override
    public k a(Class resourceClass) {
        // Creating GlideRequestBuilder here is what makes the casts in the load methods hold.
        return new GlideRequestBuilder<>(this.a, this, resourceClass, this.b);
    }
}
