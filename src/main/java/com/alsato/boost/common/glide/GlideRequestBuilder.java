package com.alsato.boost.common.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.i;
import com.bumptech.glide.k;
import com.bumptech.glide.l;
import com.bumptech.glide.load.d.a.j;
import com.bumptech.glide.load.h;

import java.io.File;

/**
 * Every override calls the superclass and casts the result back, so chained calls stay typed as
 * GlideRequestBuilder<TranscodeType>. Any super call that returns a different type throws
 * ClassCastException here.
 */
public final class GlideRequestBuilder<TranscodeType> extends k implements Cloneable {
    @Override
    public com.bumptech.glide.f.a_2 a(Drawable drawable) {
        return this.loadDrawable(drawable);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(i requestBuilder) {
        return this.applyThumbnail(requestBuilder);
    }

    @Override
    public k a(com.bumptech.glide.f.a_2 other) {
        return this.applyRequestOptionsInternal(other);
    }

    @Override
    public k a(com.bumptech.glide.f.e_2 requestListener) {
        return this.addListenerInternal(requestListener);
    }

    @Override
    public com.bumptech.glide.f.a_2 b(Drawable drawable) {
        return this.thumbnailDrawable(drawable);
    }

    @Override
    public com.bumptech.glide.f.a_2 b(com.bumptech.glide.f.a_2 other) {
        return this.applyRequestOptionsInternal(other);
    }

    /**
     * Package-private: instances come from GlideRequestManager.a(Class), which passes the manager
     * itself as the request manager.
     */
    GlideRequestBuilder(com.bumptech.glide.e_2 context, l requestManager, Class<TranscodeType> transcodeClass, Context context2) {
        super(context, requestManager, transcodeClass, context2);
    }

    public GlideRequestBuilder<TranscodeType> applyThumbnail(i thumbnailRequest) {
        return (GlideRequestBuilder<TranscodeType>) super.a(thumbnailRequest);
    }

    public GlideRequestBuilder<TranscodeType> loadDrawable(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.a(drawable);
    }

    public GlideRequestBuilder<TranscodeType> thumbnailDrawable(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.b(drawable);
    }

    /**
     * Shared by the a(...) and b(...) option overrides, so both paths return the same builder
     * type.
     */
    private GlideRequestBuilder<TranscodeType> applyRequestOptionsInternal(com.bumptech.glide.f.a_2<?> requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    /**
     * The override above passes a raw listener into this generic parameter. That is an unchecked
     * call, so the listener's type is not checked against TranscodeType at compile time.
     */
    public GlideRequestBuilder<TranscodeType> addListenerInternal(com.bumptech.glide.f.e_2<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestListener);
    }

    @Override
    public k a() {
        return (GlideRequestBuilder<TranscodeType>) super.a();
    }

    @Override
    public k a(Integer integer) {
        return (GlideRequestBuilder<TranscodeType>) super.a(integer);
    }

    @Override
    public k a(File file) {
        return (GlideRequestBuilder<TranscodeType>) super.a(file);
    }

    @Override
    public k a(String string) {
        return (GlideRequestBuilder<TranscodeType>) super.a(string);
    }

    @Override
    public k a(Object object) {
        return (GlideRequestBuilder<TranscodeType>) super.a(object);
    }

    @Override
    public k b(com.bumptech.glide.f.e_2 requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.b(requestListener);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(com.bumptech.glide.load.l transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @Override
    public com.bumptech.glide.f.a_2 e() {
        return (GlideRequestBuilder<TranscodeType>) super.e();
    }

    @Override
    public com.bumptech.glide.f.a_2 d() {
        return (GlideRequestBuilder<TranscodeType>) super.d();
    }

    @Override
    public com.bumptech.glide.f.a_2 c() {
        return (GlideRequestBuilder<TranscodeType>) super.c();
    }

    @Override
    public com.bumptech.glide.f.a_2 a(j strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.a(strategy);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.a(resourceClass);
    }

    @Override
    public <Y> com.bumptech.glide.f.a_2 a(h<Y> option, Y y) {
        return (GlideRequestBuilder<TranscodeType>) super.a(option, y);
    }

    @Override
    public com.bumptech.glide.f.a_2 b() {
        return (GlideRequestBuilder<TranscodeType>) super.a();
    }

    @Override
    public com.bumptech.glide.f.a_2 a(com.bumptech.glide.load.g signature) {
        return (GlideRequestBuilder<TranscodeType>) super.a(signature);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.a(width, height);
    }

    @Override
    public com.bumptech.glide.f.a_2 b(boolean skipCache) {
        return (GlideRequestBuilder<TranscodeType>) super.b(skipCache);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(com.bumptech.glide.load.b.j strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.a(strategy);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.a(flag);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(float f) {
        return (GlideRequestBuilder<TranscodeType>) super.a(f);
    }

    @Override
    public Object clone() {
        return (GlideRequestBuilder<TranscodeType>) super.a();
    }
}
