package com.alsato.boost.chargemonitor.model;

import android.media.Ringtone;
import android.net.Uri;

/**
 * One entry of the charge alert ringtone list: its title, its URI and the ringtone itself.
 */
public class ChargeRecord {
    public Uri uri;
    public Ringtone ringtone;
    public String title;
}
