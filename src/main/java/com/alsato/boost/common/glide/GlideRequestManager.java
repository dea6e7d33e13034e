/*
 * Glide RequestManager subclass whose load methods hand out GlideRequestBuilder instances. The
 * as(Class) override creates every builder and passes this manager along, so each superclass load
 * path yields the subtype the casts expect. Request options given to the manager are stored as
 * GlideRequestOptions; plain RequestOptions are first copied into a new instance.
 */
package com.alsato.boost.common.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public final class GlideRequestManager extends RequestManager {
    @Override
    public GlideRequestBuilder<Drawable> load(File file) {
        // Each load override calls a named helper that calls super.load; a helper calling
        // this.load would recurse.
        return this.loadFile(file);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(Integer resourceId) {
        return this.loadInteger(resourceId);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(Object model) {
        return this.loadObject(model);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(String s) {
        return this.loadString(s);
    }

    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * The cast holds only if the superclass builds the request through the as(Class) override
     * below.
     */
    public GlideRequestBuilder<Drawable> loadString(String s) {
        return (GlideRequestBuilder<Drawable>) super.load(s);
    }

    public GlideRequestBuilder<Drawable> loadFile(File file) {
        return (GlideRequestBuilder<Drawable>) super.load(file);
    }

    public GlideRequestBuilder<Drawable> loadInteger(Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.load(resourceId);
    }

    public GlideRequestBuilder<Drawable> loadObject(Object o) {
        return (GlideRequestBuilder<Drawable>) super.load(o);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Options that are already the subtype are stored as given, with no copy.
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            // applyOptions copies the given settings onto a fresh GlideRequestOptions, so builders
            // made later start from the subtype.
            super.setRequestOptions(new GlideRequestOptions().applyOptions(requestOptions));
        }
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Passing this manager ties each builder's requests to this manager's lifecycle.
        return new GlideRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }
}
