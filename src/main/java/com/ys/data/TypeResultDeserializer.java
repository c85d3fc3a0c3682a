/*
 * Builds an XbgD feed from a response whose data is a JSON array of {type_id, data} entries,
 * producing one JsType subclass per recognised entry in array order. Object payloads become a
 * single Data. Array payloads (server types 4, 5 and 9) become a list of Items. Each result gets a
 * view number in type_id. Server type_id values other than 1 to 7 and 9 are dropped without error.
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

public class TypeResultDeserializer implements JsonDeserializer<XbgD> {
    /**
     * Plain Gson with no adapters; nested payloads are parsed by reflection alone.
     */
    public Gson gson = new Gson();


    @Override
    public XbgD deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject obj = json.getAsJsonObject();
        // A missing or non-array data field throws here. Only data is carried over, so code and
        // info keep RootD's defaults.
        JsonArray asJsonArray = obj.get("data").getAsJsonArray();
        XbgD xbgD = new XbgD();
        for(JsonElement jsonElement:asJsonArray){
            JsonObject jsonOb = jsonElement.getAsJsonObject();
            // A missing type_id makes get return null and the call fail, stopping the parse of the
            // whole feed, not just this entry.
            int typeId = jsonOb.get("type_id").getAsInt();

            // server type_id is mapped to the item view type
            if(typeId== 1){
                JsonObject child = jsonOb.get("data").getAsJsonObject();
                Xbg_NewsD xbgNewsD = new Xbg_NewsD();
                xbgNewsD.type_id= 0;
                xbgNewsD.data = gson.fromJson(child,Xbg_NewsD.Data.class);
                xbgD.data.add(xbgNewsD);
            }else if(typeId== 2){
                JsonObject child = jsonOb.get("data").getAsJsonObject();
                Xbg_ImgNewsD xbgImgNewsD = new Xbg_ImgNewsD();
                xbgImgNewsD.data = gson.fromJson(child,Xbg_ImgNewsD.Data.class);
                xbgImgNewsD.type_id= 1;
                xbgD.data.add(xbgImgNewsD);
            }else if(typeId== 3){
                JsonObject child = jsonOb.get("data").getAsJsonObject();
                Xbg_ToupiaoD xbgtoupiaoD = new Xbg_ToupiaoD();
                xbgtoupiaoD.data  = gson.fromJson(child,Xbg_ToupiaoD.Data.class);
                xbgtoupiaoD.type_id= 2;
                xbgD.data.add(xbgtoupiaoD);
            }else if(typeId== 4){
                // Server 4 gets view type 4, the same number the video branch for server 7 sets;
                // only the Java class separates the two.
                JsonArray child = jsonOb.get("data").getAsJsonArray();
                Xbg_ViewPagerD xbgviewpagerD = new Xbg_ViewPagerD();
                for(int i=0;i<child.size();i++){
                    xbgviewpagerD.data.add(gson.fromJson(child.get(i), Xbg_ViewPagerD.Item.class));
                }
                xbgviewpagerD.type_id= 4;
                xbgD.data.add(xbgviewpagerD);
            }else if(typeId== 5){
                JsonArray child = jsonOb.get("data").getAsJsonArray();
                // Server 5 and server 9 both end up with view type 5, though they fill different
                // Item classes.
                Xbg_MingXingTjD xbgmingxingtjD = new Xbg_MingXingTjD();
                for(int i=0;i<child.size();i++){
                    xbgmingxingtjD.data.add(gson.fromJson(child.get(i), Xbg_MingXingTjD.Item.class));
                }
                xbgmingxingtjD.type_id= 5;
                xbgD.data.add(xbgmingxingtjD);
            }else if(typeId== 6){
                JsonObject child = jsonOb.get("data").getAsJsonObject();
                Xbg_GifD xbg_gifD = new Xbg_GifD();
                xbg_gifD.data = gson.fromJson(child,Xbg_GifD.Data.class);
                // Server 6 maps to view 3, so an entry {type_id:6} becomes an Xbg_GifD whose
                // type_id is 3.
                xbg_gifD.type_id= 3;
                xbgD.data.add(xbg_gifD);
            }else if(typeId== 7){
                JsonObject child = jsonOb.get("data").getAsJsonObject();
                Xbg_VideoD xbg_videoD = new Xbg_VideoD();
                xbg_videoD.data = gson.fromJson(child,Xbg_VideoD.Data.class);
                xbg_videoD.type_id= 4;
                xbgD.data.add(xbg_videoD);
            }else if(typeId== 9){
                JsonArray child = jsonOb.get("data").getAsJsonArray();

                Xbg_WangHongD xbg_wangHongD = new Xbg_WangHongD();
                for(int i=0;i<child.size();i++){
                    xbg_wangHongD.data.add(gson.fromJson(child.get(i), Xbg_WangHongD.Item.class));
                }
                xbg_wangHongD.type_id= 5;
                xbgD.data.add(xbg_wangHongD);
            }

        }
        return xbgD;
    }
}
