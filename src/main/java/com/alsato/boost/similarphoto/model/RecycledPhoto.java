package com.alsato.boost.similarphoto.model;

/**
 * A row of the photo_recycle_bin table: the photo's file is kept in the recycle bin under uuid
 * until it is restored to sourcePath or deleted.
 */
public class RecycledPhoto {
    public long id;
    public String sourcePath;
    public String uuid;
    public long deletedTime;

    @Override
    public String toString() {
        return "RecycledPhoto{id: " + id + ", sourcePath: " + sourcePath + ", uuid: " + uuid + ", deletedTime: " + deletedTime + "}";
    }
}
