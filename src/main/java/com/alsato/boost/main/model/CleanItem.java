/*
 * Plain mutable holder of a package name, three text fields, and icon and priority integers, with
 * no behavior of its own.
 */
package com.alsato.boost.main.model;

public final class CleanItem {
    public String packageName;
    public CharSequence title;
    public CharSequence subText;
    public CharSequence content;
    public int icon;
    public int priority;
}
