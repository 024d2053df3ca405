/*
 * Sets up the process at start: installs MultiDex, then starts the player SDKs, the LitePal
 * database, the logger and ACRA crash reporting. On a crash, ACRA shows the dialog set by the
 * annotation, then CrashReportSender writes the chosen report fields to a text file under external
 * storage and passes the same report to an email sender. clearAllCache wipes the stored login data
 * and restarts the app at the login screen.
 */
package com.hikvision.petrel_main;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Keep;
import android.support.multidex.MultiDex;

import com.app.logger.Logger;
import com.hikvision.petrel.common.base.BaseApplication;
import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.common.util.FileUtils;
import com.hikvision.petrel.playlib.PlayerLib;
import com.hikvision.petrel_main.login.LoginActivity;

import java.io.File;
import java.io.FileNotFoundException;

import org.acra.ACRA;
import org.acra.ACRAConstants;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.collector.CrashReportData;
import org.acra.sender.EmailIntentSender;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.litepal.LitePal;

/**
 * The dialog texts and the listed fields configure ACRA. buildReportText reads this same field
 * list back through ACRA.getConfig().
 */
@ReportsCrashes(
        mode = ReportingInteractionMode.DIALOG
        , resDialogText = R.string.crash_dialog_text
        , resDialogTitle = R.string.crash_dialog_title
        , mailTo = "crash.reports@mailbox.example"
        , customReportContent = {
        ReportField.APP_VERSION_NAME,
        ReportField.ANDROID_VERSION,
        ReportField.PHONE_MODEL,
        ReportField.CUSTOM_DATA,
        ReportField.BRAND, ReportField.STACK_TRACE,
        ReportField.LOGCAT,
        ReportField.USER_COMMENT
}
        , resToastText = R.string.crash_toast_text
)
public class MainApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        PlayerLib.initSdks();
        PlayerLib.setLogEnabled(true);
        LitePal.initialize(this);
        Logger.init(this);
        /* Set up crash report collection */
        ACRA.init(this);
        // The default senders are dropped, so each report goes only through CrashReportSender.
        ACRA.getErrorReporter().removeAllReportSenders();
        ACRA.getErrorReporter().setReportSender(new CrashReportSender());
    }

    private class CrashReportSender implements ReportSender {
        CrashReportSender() {
            // This data is added when the sender is built during onCreate, so every later report
            // carries it in CUSTOM_DATA.
            ACRA.getErrorReporter().putCustomData("PLATFORM", "ANDROID");
            ACRA.getErrorReporter().putCustomData("BUILD_ID", Build.ID);
            ACRA.getErrorReporter().putCustomData("DEVICE_NAME", Build.PRODUCT);
        }

        @Override
        public void send(Context context, CrashReportData crashReportData) throws ReportSenderException {
            // A failure to write the file is only printed, and the email is still sent.
            try {
                saveCrashLog(crashReportData);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            EmailIntentSender emailSender = new EmailIntentSender(getApplicationContext());
            emailSender.send(context, crashReportData);
        }
    }



    private void saveCrashLog(CrashReportData crashReportData) throws FileNotFoundException {
        // Each crash gets its own file named after the current time in milliseconds, inside a
        // crashLog folder at the root of external storage.
        File file = new File(Environment.getExternalStorageDirectory() + "/crashLog");
        FileUtils.ensureDirectory(file);
        FileUtils.writeString(file + "/" + System.currentTimeMillis() + ".txt", buildReportText(crashReportData), false);
    }

    private String buildReportText(CrashReportData crashReportData) {
        ReportField[] fields = ACRA.getConfig().customReportContent();

        // An empty custom list falls back to ACRA's default mail fields.
        if (fields.length == 0) {
            fields = ACRAConstants.DEFAULT_MAIL_REPORT_FIELDS;
        }
        final StringBuilder builder = new StringBuilder();
        // One "FIELD=value" line is written per field. If get yields null, the line reads
        // FIELD=null.
        for (ReportField field : fields) {
            builder.append(field.toString()).append("=");
            builder.append(crashReportData.get(field));
            builder.append('\n');
        }
        return builder.toString();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached and before onCreate, so classes in
        // secondary dex files can load during startup.
        MultiDex.install(this);
    }

    /**
     * Clear cached login data and return to the login screen
     */
    @Keep
    public static void clearAllCache() {
        // Turning off auto-login and blanking the password and session keep the login screen from
        // signing straight back in.
        InfoCache ins = InfoCache.getIns();
        ins.setAutoLogin(false);
        ins.setUserPassword("");
        ins.setSessionId("");
        ins.setUserSource(0);
        ins.setZoneNetId(0);

        Intent intent = new Intent(BaseApplication.getInstance(), LoginActivity.class);
        // Needed because the start comes from the application context, not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Every open activity is finished first, so the login screen becomes the only screen.
        BaseApplication.getInstance().finishAllActivities();
        BaseApplication.getInstance().startActivity(intent);
    }
}
