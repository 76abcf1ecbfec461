/*
 * Sets up app-wide services at process start. It enables debug logging only in the development
 * environment, initialises push, the WeChat share platform, analytics and a crash handler, and
 * relaxes the VM policy on Android 7+. It also configures the update plugin to query the service
 * with no=80 and parse the reply into an Update shown with download and install dialogs.
 * getCacheUserId reads the cached user id back as an int.
 */
package com.alvovel.scrm;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;

import cn.jpush.android.api.JPushInterface;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.model.BeeQuery;
import com.alvovel.scrm.Protocol.bean.VersionResponse;
import com.alvovel.scrm.View.MyCheckNotifier;
import com.alvovel.scrm.View.MyInstallNotifier;
import com.external.androidquery.util.AQUtility;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONException;
import org.json.JSONObject;
import org.lzh.framework.updatepluginlib.UpdateConfig;
import org.lzh.framework.updatepluginlib.base.UpdateParser;
import org.lzh.framework.updatepluginlib.base.UpdateStrategy;
import org.lzh.framework.updatepluginlib.model.Update;

public class ZhuanApp extends ZalteZaApp
{
    public static final int REQUEST_READ_PHONE_STATE = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        // Debug logging for AQuery and JPush is turned on only in the development environment;
        // JPush itself is initialised in every environment.
        if (BeeQuery.environment() == BeeQuery.ENVIROMENT_DEVELOPMENT) {
            AQUtility.setDebug(true);
            JPushInterface.setDebugMode(true);
        }
        JPushInterface.init(this);

        PlatformConfig.setWeixin("WECHAT_APP_ID_PLACEHOLDER", "WECHAT_APP_ID_PLACEHOLDER");
        UMShareAPI.get(this);

        initOkHttp();

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        //设置应用崩溃处理程序
        CrashHandler.getInstance().init(this);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        UpdateConfig.getConfig()
                // 设置必选参数,updateUrl
                .setUrl(BeeQuery.serviceUrl() + "?no=80&package=" + getPackageName() + "&ver=" + getVersionCode())

                //自定义数据解析，用于实现对自定义json数据的支持
                .setUpdateParser(new UpdateParser() {
                    @Override
                    public Update parse(String httpResponse) {
                        VersionResponse model = new VersionResponse();
                        // A JSON parse failure is swallowed, leaving the model with its initial
                        // values for the no check below.
                        try {
                            JSONObject response = new JSONObject(httpResponse);
                            model.fromJson(response);
                        }
                        catch (JSONException e) {
                        }

                        Update update = new Update();
                        // Fields are filled only when the reply echoes no "80"; otherwise an empty
                        // Update is returned. The numeric version serves as both code and name,
                        // e.g. 12 and "12", and the update is never forced or ignorable.
                        if ("80".equals(model.no)) {
                            update.setUpdateUrl(model.data.download_url);
                            update.setVersionCode(model.data.version);
                            update.setVersionName(model.data.version + "");
                            update.setUpdateContent(model.data.release_note);
                            update.setForced(false);
                            update.setIgnore(false);
                        }
                        return update;
                    }
                })

                // 设置安装包通知栏提示
                .setInstallNotifier(new MyInstallNotifier())

                // 设置检查更新回调
                .setCheckNotifier(new MyCheckNotifier())

                // 设置更新策略
                .setUpdateStrategy(new UpdateStrategy() {
                    // Every update found shows the update dialog and the download dialog, and the
                    // package installs automatically once downloaded.
                    @Override
                    public boolean isShowUpdateDialog(Update update) {
                        return true;
                    }
                    @Override
                    public boolean isAutoInstall() {
                        return true;
                    }
                    @Override
                    public boolean isShowDownloadDialog() {
                        return true;
                    }
                });
    }

    /**
     * The uid is stored as a string and defaults to "0" when absent. A non-numeric value, such as
     * the "" written after a password change, fails parsing and also yields 0.
     */
    public int getCacheUserId() {
        SharedPreferences cache = getSharedPreferences(ZhuanAppConst.USERINFO, MODE_PRIVATE);
        String uid = cache.getString("uid", "0");

        try {
            return Integer.parseInt(uid);
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    private void initOkHttp() {
    }
}
