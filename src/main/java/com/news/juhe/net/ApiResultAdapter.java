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
        JsonObject JSonRootObject = json.getAsJsonObject();

        JsonElement code = JSonRootObject.get("code");
        if (code != null && !code.isJsonNull()) {
            int codeVal = GsonHelper.getAsPrimitiveInt(code);
            apiResult.setCode(codeVal);

        }
        JsonElement message = JSonRootObject.get("message");
        if (message != null && !message.isJsonNull()) {
            String messageVal = GsonHelper.getAsString(message);
            apiResult.setMsg(messageVal);
        }

        JsonElement data = JSonRootObject.get("ads");
        if (data != null && !data.isJsonNull()) {
            apiResult.setData(data.toString());
        }

        return apiResult;
    }

}
