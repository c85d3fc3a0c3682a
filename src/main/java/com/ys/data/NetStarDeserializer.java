/*
 * Turns a response whose data is a JSON array of {type_id, data} entries into a NetStarInfo. It
 * holds one typed XbgWangHongRoot subclass per recognised entry, in array order. Each branch
 * parses the inner data with this class's own Gson and stamps type_id with a view number that
 * differs from the server value. Entries with any other type_id are skipped, so the result can be
 * shorter than the array.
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

public class NetStarDeserializer implements JsonDeserializer<NetStarInfo > {
    /**
     * Fresh Gson with no registered adapters, so nested Data classes are parsed by plain
     * reflection, not by adapters on the Gson that called this.
     */
    public Gson gson = new Gson();
    @Override
    public NetStarInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject obj = json.getAsJsonObject();
        // A missing or non-array data field fails here with an exception instead of giving an
        // empty result. Only data is filled; code and info keep RootD's defaults.
        JsonArray asJsonArray = obj.get("data").getAsJsonArray();
        NetStarInfo netStarInfo = new NetStarInfo();
        for(JsonElement jsonElement:asJsonArray){
            JsonObject jsonOb = jsonElement.getAsJsonObject();
            // A missing type_id makes get return null and the call fail, aborting the whole parse
            // rather than just this entry.
            int typeId = jsonOb.get("type_id").getAsInt();

            // server type_id is mapped to the item view type
            if(typeId== 1){
                JsonObject child = jsonOb.get("data").getAsJsonObject();
                NetStarInfoHead netStarInfoHead = new NetStarInfoHead();
                netStarInfoHead.data = gson.fromJson(child, NetStarInfoHead.Data.class);
                netStarInfoHead.type_id= 0;
                netStarInfo.data.add( netStarInfoHead);
            }else if(typeId==2){
                JsonObject child = jsonOb.get("data").getAsJsonObject();

                NetStarInfoShop netStarInfoShop = new NetStarInfoShop();
                netStarInfoShop.data = gson.fromJson(child, NetStarInfoShop.Data.class);
                netStarInfoShop.type_id= 1;
                netStarInfo.data.add( netStarInfoShop);
            }else if(typeId==3){
                JsonObject child = jsonOb.get("data").getAsJsonObject();

                NetStarInfoCommdity netStarInfoCommdity = new NetStarInfoCommdity();
                netStarInfoCommdity.data = gson.fromJson(child, NetStarInfoCommdity.Data.class);
                netStarInfoCommdity.type_id= 2;
                netStarInfo.data.add( netStarInfoCommdity);
            }else if(typeId==4){

                // Type 4 is the only branch whose data is an array; each element becomes one
                // OnlineShow.Data, so three objects give a list of three.
                JsonArray child = jsonOb.get("data").getAsJsonArray();

                NetStarInfoOnlineShow netStarInfoOnlineShow = new NetStarInfoOnlineShow();
                for(int i=0;i<child.size();i++){
                    netStarInfoOnlineShow.data.add(gson.fromJson(child.get(i), NetStarInfoOnlineShow.Data.class));
                }
                netStarInfoOnlineShow.type_id= 3;
                netStarInfo.data.add( netStarInfoOnlineShow);
            }else if(typeId==5){
                JsonObject child = jsonOb.get("data").getAsJsonObject();

                NetStarInfoNews netStarInfoNews = new NetStarInfoNews();
                netStarInfoNews.data = gson.fromJson(child, NetStarInfoNews.Data.class);
                netStarInfoNews.type_id= 4;
                netStarInfo.data.add( netStarInfoNews);
            }else if(typeId==6){
                JsonObject child = jsonOb.get("data").getAsJsonObject();

                NetStarInfoImageNews netStarInfoImageNews = new NetStarInfoImageNews();
                netStarInfoImageNews.data = gson.fromJson(child, NetStarInfoImageNews.Data.class);
                // View numbers do not follow server order: 1 gives 0, 2 gives 1, 3 gives 2, 4
                // gives 3, 5 gives 4, 7 gives 5 and 6 gives 6.
                netStarInfoImageNews.type_id= 6;
                netStarInfo.data.add( netStarInfoImageNews);
            }else if(typeId==7){
                JsonObject child = jsonOb.get("data").getAsJsonObject();
                NetStarInfoVideo netStarInfoVideo = new NetStarInfoVideo();
                netStarInfoVideo.data = gson.fromJson(child, NetStarInfoVideo.Data.class);
                netStarInfoVideo.type_id= 5;
                netStarInfo.data.add( netStarInfoVideo);
            }

        }
        return netStarInfo;
    }
}
