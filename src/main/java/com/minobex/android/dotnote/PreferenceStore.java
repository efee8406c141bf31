package com.minobex.android.dotnote;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.minobex.android.R;
import com.minobex.document.ink.StrokeType;

import java.util.Date;
import java.util.HashMap;

/**
 * 범용 저장소를 캡슐화한 클래스이다.
 */
public final class PreferenceStore {

    private Context context;

    private SharedPreferences prefs;
    /**
     * Lazily created singleton; getInstance is not synchronized, so two threads calling it at once
     * on first use could each build an instance.
     */
    private static PreferenceStore instance = null;

    /**
     * 환경설정 창에서 제목으로 보여질 스트링 리소스 ID이다.
     */
    public static final Integer[] categoryTitleIds = {
            R.string.PREFERENCE_CATEGORY_06_01_01,
            R.string.PREFERENCE_CATEGORY_06_01_02
    };

    /**
     * 이미지 파일 저장시 사용되는 Bitmap config 이름이다.
     */
    public static final String[] bitmapConfigNames = { Bitmap.Config.ARGB_8888.toString(), Bitmap.Config.ARGB_4444.toString() };

    /**
     * 생성자
     * @param context 설정 파일을 열 컨텍스트
     */
    private PreferenceStore(Context context) {
        // The first caller's context is kept for the life of the process, since the instance is
        // never replaced.
        this.context = context;

        // The preferences file is named after the class, so renaming PreferenceStore switches to a
        // new, empty file and loses saved values.
        prefs = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * 이 클래스에 대한 고유 인스턴스를 가져온다.
     * @return 고유 PreferenceStore 를 반환한다.
     */
    public static PreferenceStore getInstance(Context context) {
        if(instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }


    /**
     * 펜 종류별 획 색을 저장하는 키의 접두어
     */
    private static final String  KEY_DRAW_PEN_COLOR                         = "KEY_DRAW_PEN_COLOR";

    /**
     * 주어진 펜 종류의 색깔을 반환한다.
     * @return  펜 색깔 반환
     */
    public final int getPenColor(StrokeType type) {
        int penColor = 0;
        // Pen types not listed here fall through and return 0, which is a fully transparent color.
        switch (type){
            // Each pen type gets its own key, "KEY_DRAW_PEN_COLOR_" plus the enum name, so
            // renaming a StrokeType constant loses its stored color.
            case DEFAULT: penColor = prefs.getInt(KEY_DRAW_PEN_COLOR + "_" + type.toString(), Color.BLACK); break;
            case AUDIO: penColor = prefs.getInt(KEY_DRAW_PEN_COLOR + "_" + type.toString(), 0xff3ba730); break;
            case ANNOTATE: penColor = prefs.getInt(KEY_DRAW_PEN_COLOR + "_" + type.toString(), 0xff0000ff); break;
        }
        return penColor;
    }

    /**
     * 펜 색깔을 변경한다.
     * @param color 펜 색깔 값
     */
    public final void setPenColor(StrokeType type, int color) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_DRAW_PEN_COLOR + "_" + type.toString(), color);

            // commit() writes synchronously and its false result is ignored, so a failed write is
            // not reported to the caller.
            editor.commit();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * 펜 종류별 색깔을 반환한다.
     * @return  펜 종류별 색깔 반환
     */
    public final HashMap getPenColors() {
        // Keys are StrokeType values and values are boxed Integer colors; the map is raw, so
        // callers must cast.
        HashMap colorMaps = new HashMap();
        colorMaps.put( StrokeType.DEFAULT,getPenColor(StrokeType.DEFAULT) );
        colorMaps.put( StrokeType.AUDIO,getPenColor(StrokeType.AUDIO));
        colorMaps.put( StrokeType.ANNOTATE,getPenColor(StrokeType.ANNOTATE) );
        return colorMaps;
    }


    /**
     * 이미지 파일 저장시 사용될 Bitmap 의 색상 config 키이다.
     */
    private static final String  KEY_IMAGE_FILE_BITMAP_CONFIG               = "IMAGE_FILE_BITMAP_CONFIG";

    /**
     * 저장된 데이터 수신 알림 여부의 키값
     */
    private static final String  KEY_NOTIFY_RECEIVE_STORED_DATA             = "NOTIFY_RECEIVE_STORED_DATA";

    /**
     * 저장된 데이터 수신 알림 여부를 반환한다.
     * @return  알림 여부 반환
     */
    public final boolean getNotifyReceiveStoredData() {
        return prefs.getBoolean(KEY_NOTIFY_RECEIVE_STORED_DATA, true);
    }

    /**
     * 저장된 데이터 수신 알림 여부를 변경한다.
     * @param b 알림 여부
     */
    public final synchronized boolean setNotifyReceiveStoredData(boolean b) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_NOTIFY_RECEIVE_STORED_DATA, b);
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 엑세스 토큰의 키이다.
     */
    private static final String ACCESS_TOKEN = "ACCESS_TOKEN";

    /**
     * 엑세스 토큰의 만료 시간이다.
     */
    private static final String ACCESS_TOKEN_EXPIRE_TIME = "ACCESS_TOKEN_EXPIRE_TIME";

    /**
     * 현재 저장된 엑세스 토큰을 반환한다.
     * @return 엑세스 토큰 반환
     */
    public final String getAccessToken() {
        // Returns an empty string, not null, when no token is stored.
        return prefs.getString(ACCESS_TOKEN, "");
    }

    /**
     * 엑세스 토큰의 만료 시간을 가져온다.
     * @return 엑세스 토큰 만료 시간 반환
     */
    public final long getAccessTokenExpireTime() {
        // Returns 0 when no token has been saved or it was cleared, which is always earlier than
        // the current time.
        return prefs.getLong(ACCESS_TOKEN_EXPIRE_TIME, 0);
    }

    /**
     * 엑세스 토큰과 만료 시간을 저장한다.
     * @param accessToken
     */
    public final synchronized boolean saveAccessToken(String accessToken) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(ACCESS_TOKEN, accessToken);
            // The expiry is the current time plus 300000000/100 = 3,000,000 ms, which is 50
            // minutes.
            editor.putLong(ACCESS_TOKEN_EXPIRE_TIME, (new Date().getTime() + 300000000/100));
            editor.commit();
            return true;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return false;
    }

    /**
     * 저장된 엑세스 토큰과 만료 시간을 삭제한다.
     */
    public final void clearAccessToken() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(ACCESS_TOKEN);
        editor.remove(ACCESS_TOKEN_EXPIRE_TIME);
        editor.commit();
    }

    /**
     * 다운로드 서버 주소의 키이다. 기본값은 R.string.API_SERVER_URL 이다.
     */
    private static final String API_SERVER_URL = "API_SERVER_URL";

    public final String getApiServerUrl() {
        return prefs.getString(API_SERVER_URL, context.getString(R.string.API_SERVER_URL));
    }

    public final void setApiServerUrl(String url) {
        prefs.edit().putString(API_SERVER_URL, url).commit();
    }

    /**
     * 오류 보고 주소의 키와 기본값이다.
     */
    private static final String CRASH_REPORT_URL = "CRASH_REPORT_URL";
    public static final String DEFAULT_CRASH_REPORT_URL = "http://api.crashlogs.example/mobile/exception.aspx";

    public final String getCrashReportUrl() {
        return prefs.getString(CRASH_REPORT_URL, DEFAULT_CRASH_REPORT_URL);
    }

    public final void setCrashReportUrl(String url) {
        prefs.edit().putString(CRASH_REPORT_URL, url).commit();
    }

    /**
     * Bitmap 이미지 생성을 위한 Pixel 사용 설정 값을 반환받는다.
     * @return 현재 설정된 Bitmap.Config 값 반환
     */
    public final Bitmap.Config getImageBitmapConfig() {
        // valueOf throws IllegalArgumentException if the stored string is not a Bitmap.Config
        // name, and nothing in this class ever writes this key.
        return Bitmap.Config.valueOf(prefs.getString(KEY_IMAGE_FILE_BITMAP_CONFIG, Bitmap.Config.ARGB_4444.toString()));
    }

    /**
     * 서비스를 자동으로 시작할지의 여부를 저장하는 키이다.
     */
    private static final String  AUTO_START_SERVICE                          = "AUTO_START_SERVICE";

    /**
     * 서비스를 자동으로 시작할지의 여부를 반환한다.
     */
    public final boolean isAutoStartService() { return prefs.getBoolean(AUTO_START_SERVICE, true);}

    /**
     * Persists whether the service starts automatically; returns false only if writing threw an
     * exception.
     */
    public final synchronized boolean setAutoStartService(boolean b) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(AUTO_START_SERVICE, b);
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
