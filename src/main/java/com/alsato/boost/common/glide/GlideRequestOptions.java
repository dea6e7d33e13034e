package com.alsato.boost.common.glide;

/**
 * Overrides hand back this subclass so chained option calls keep the GlideRequestOptions type.
 * Each cast holds only while the superclass returns a GlideRequestOptions instance.
 */
public final class GlideRequestOptions extends com.bumptech.glide.f.f implements Cloneable {
    @Override
    public com.bumptech.glide.f.a_2 b(com.bumptech.glide.f.a_2 other) {
        return this.applyOptions(other);
    }

    public GlideRequestOptions applyOptions(com.bumptech.glide.f.a_2<?> other) {
        return (GlideRequestOptions) super.b(other);
    }

    @Override
    public Object clone() {
        return (GlideRequestOptions) super.b();
    }
}
