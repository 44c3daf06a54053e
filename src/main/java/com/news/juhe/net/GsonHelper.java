/*
 * Thin wrappers over JsonElement.getAsInt and getAsString; for elements of another kind they
 * behave as Gson does.
 */
package com.news.juhe.net;

import com.google.gson.JsonElement;

public final class GsonHelper {

    public static int getAsPrimitiveInt(JsonElement element) {
        return element.getAsInt();
    }

    public static String getAsString(JsonElement element) {
        return element.getAsString();
    }
}
