package com.welvelix.common.g;

import org.json.JSONArray;

/** A JSON array read from a remote-config object. */
public final class JsonArrayHolder {
    public final JSONArray jsonArray;

    public JsonArrayHolder(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }
}
