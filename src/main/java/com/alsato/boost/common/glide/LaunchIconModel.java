/*
 * Identifies one activity's icon by package and activity name.
 */
package com.alsato.boost.common.glide;

public interface LaunchIconModel extends com.bumptech.glide.load.Key {
    String getPackageName();

    String getActivityName();
}
