/*
 * Parses followBones.json into a static map from each top-level entry name to a map of its
 * children's names to their raw JsonValue. load must run before boneInfoByName is read, and each
 * call replaces the whole map.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.platform.DictionaryKeyValue;

public class FollowBoneJsonInfo {

    public static DictionaryKeyValue boneInfoByName;

    public static void load(){
        JsonValue jsonInfo = new JsonReader().parse(Gdx.files.internal("jsonFiles/ja4/followBones.json"));

        boneInfoByName = new DictionaryKeyValue();
        for(JsonValue followInfo: jsonInfo){
            String name = followInfo.name;
            DictionaryKeyValue boneInfo = new DictionaryKeyValue();
            for(JsonValue bone:followInfo){
                boneInfo.put(bone.name, bone);
            }
            boneInfoByName.put(name,boneInfo);
        }
    }

}
