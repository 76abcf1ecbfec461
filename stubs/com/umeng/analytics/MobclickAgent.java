// Plain stand-in for the analytics service (not rebuilt): it records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void onProfileSignIn(String userId) {
    }
}
