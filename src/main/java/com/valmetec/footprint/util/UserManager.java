/*
 * Keeps the login state in one private preferences file: a token, and a flag saying that info
 * collection finished. Both are written with commit, so a read that follows in the same process
 * sees the new value. The shared instance holds no fields of its own, so every call reads the
 * preferences again.
 */
package com.valmetec.footprint.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valmetec.footprint.entity.LoginTokenInfo;

public class UserManager {

    private static final String FILE_NAME = "footprint.login";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_COLLECT_FINISH = "collect_finish";

    private static final UserManager INSTANCE = new UserManager();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return UIUtil.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void setLoginTokenInfo(LoginTokenInfo info) {
        // Stores only the token and leaves the collect flag untouched, so after this call alone
        // isLogin stays false. info must not be null.
        prefs().edit().putString(KEY_TOKEN, info.token).commit();
    }

    public String getToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    /**
     * Logged in means a stored token and finished info collection.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(getToken()) && prefs().getBoolean(KEY_COLLECT_FINISH, false);
    }

    public void setCollectFinish(boolean finish) {
        prefs().edit().putBoolean(KEY_COLLECT_FINISH, finish).commit();
    }

    public void clearLoginStatus() {
        // Removes both keys in one edit, so isLogin turns false at once.
        prefs().edit().remove(KEY_TOKEN).remove(KEY_COLLECT_FINISH).commit();
    }
}
