/*
 * Describes one running package by label, package name, process ids and memory size. Equality and
 * hashing use only the package name, so a set treats two entries for the same package as one. The
 * package name also feeds the digest that builds an image cache key, and all four fields are
 * flattened to and from a Parcel in a fixed order.
 */
package com.alsato.boost.phoneboost.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsato.boost.common.glide.PackageIconModel;

import java.io.Serializable;
import java.security.MessageDigest;

/**
 * Model for a running application.
 */
public class RunningApp implements Parcelable, PackageIconModel, Serializable {

    public String label;
    public String packageName;

    public int[] processIds;
    /**
     * Starts at -1 until a size is assigned.
     */
    public long memorySize = -1;

    public RunningApp(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public final String getPackageName() {
        return packageName;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        // A null package name adds nothing to the digest.
        if (packageName != null) {
            messageDigest.update(packageName.getBytes(CHARSET));
        }
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RunningApp)) {
            return false;
        }
        RunningApp that = (RunningApp) o;
        return this.packageName.equals(that.packageName);
    }

    // for Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(packageName);
        dest.writeIntArray(processIds);
        dest.writeLong(memorySize);
    }

    public static final Creator<RunningApp> CREATOR = new Creator<RunningApp>() {
        @Override
        public RunningApp createFromParcel(Parcel in) {
            return new RunningApp(in);
        }

        @Override
        public RunningApp[] newArray(int size) {
            return new RunningApp[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them (label, packageName, processIds,
     * memorySize); any change in one order must be made in the other, or every later value would
     * shift.
     */
    protected RunningApp(Parcel in) {
        label = in.readString();
        packageName = in.readString();
        processIds = in.createIntArray();
        memorySize = in.readLong();
    }
}
