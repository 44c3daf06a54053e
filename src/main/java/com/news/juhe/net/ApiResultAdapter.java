/*
 * Builds an ApiResult from a JSON object, copying "code", "message" and "ads" only when they are
 * present and not JSON null. Absent fields keep ApiResult's defaults: code -1 and null message and
 * data.
 */
package com.news.juhe.net;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class ApiResultAdapter implements JsonDeserializer<ApiResult> {

    @Override
    public ApiResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        ApiResult apiResult = new ApiResult();
        // getAsJsonObject throws if the root element is not a JSON object.
        JsonObject rootObject = json.getAsJsonObject();

        JsonElement code = rootObject.get("code");
        if (code != null && !code.isJsonNull()) {
            apiResult.setCode(GsonHelper.getAsPrimitiveInt(code));

        }
        JsonElement message = rootObject.get("message");
        if (message != null && !message.isJsonNull()) {
            apiResult.setMsg(GsonHelper.getAsString(message));
        }

        JsonElement data = rootObject.get("ads");
        if (data != null && !data.isJsonNull()) {
            // toString keeps the raw JSON text, so an object or array under "ads" stays a JSON
            // string for later parsing.
            apiResult.setData(data.toString());
        }

        return apiResult;
    }

}
