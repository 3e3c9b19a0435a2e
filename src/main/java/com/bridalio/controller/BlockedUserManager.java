/*
 * Keeps, for each user id, a list of blocked user ids as a JSON array string in a private
 * SharedPreferences file named after this class, keyed by the user id in decimal. blockUser reads
 * that string, appends one id and writes it back with apply, and loadBlockedUser parses the same
 * string into an Integer list through Gson.
 */
package com.bridalio.controller;

import android.content.Context;

import com.bridalio.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class BlockedUserManager {
    private String SHARE_FILE = BlockedUserManager.class.getName();
    private static BlockedUserManager blockedUserManager;

    public static BlockedUserManager sharedInstant() {
        if (blockedUserManager == null) {
            blockedUserManager = new BlockedUserManager();
        }
        return blockedUserManager;
    }

    /**
     * Returns null, not an empty list, when nothing has been stored for this user, so callers must
     * check before use.
     */
    public ArrayList<Integer> loadBlockedUser(Context context, int user_id) {
        ArrayList<Integer> listBlockedUser = null;
        String sBlockedUser = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE).getString("" + user_id, null);
        if (sBlockedUser != null) {
            listBlockedUser = GsonUtils.instant().fromJson(sBlockedUser, new TypeToken<ArrayList<Integer>>() {}.getType());
        }

        return listBlockedUser;
    }

    public void blockUser(Context context, int user_id, int blocked_user) throws JSONException {

        String sBlockedUser = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE).getString("" + user_id, null);
        JSONArray jsonArray;
        // The new id is appended without checking for duplicates, so blocking 7 twice stores
        // [7,7].
        if (sBlockedUser != null) {
            jsonArray = new JSONArray(sBlockedUser).put(blocked_user);
        } else {
            jsonArray = new JSONArray().put(blocked_user);
        }

        context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE).edit().putString("" + user_id, jsonArray.toString()).apply();

    }
}
