/*
 * Builds a WoReplyD from a response whose data array mixes message objects, choosing the class by
 * each object's type field. Type 1 entries become WoMsgType and type 2 entries its subclass
 * WoMsgReply. Both are parsed from the whole object, so the type value survives in the result. Any
 * other type is skipped.
 */
package com.ys.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class WoMsgDeserializer implements JsonDeserializer<WoReplyD > {

    private Gson gson = new Gson();

    @Override
    public WoReplyD deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {

        WoReplyD woReplyD = new WoReplyD();
        // A missing or non-array data field throws rather than yielding an empty list.
        JsonArray asJsonArray = json.getAsJsonObject().get("data").getAsJsonArray();

        for(JsonElement jsonElement:asJsonArray){

            JsonObject jsonOb = jsonElement.getAsJsonObject();
            int type = jsonOb.get("type").getAsInt();
            // 1 = system notice, 2 = reply
            if(type== 1){
                woReplyD.data.add(gson.fromJson(jsonOb,WoMsgType.class));
            }else if(type==2){
                woReplyD.data.add(gson.fromJson(jsonOb,WoMsgReply.class));
            }
        }
        return woReplyD;
    }
}
