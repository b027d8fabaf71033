/*
 * Reports uncaught exceptions. uncaughtException turns the throwable's stack trace into a string
 * and offers it by e-mail through the running MainActivity. It then writes the trace to a
 * timestamped file under reportDir and posts it to reportUrl, skipping either step when its
 * setting is null. Finally it hands the crash on to the handler that was the default when the
 * reporter was constructed. The reporter holds no state beyond its constructor arguments and that
 * captured handler.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.statistics.StatisticsManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class CrashReporter implements Thread.UncaughtExceptionHandler
{
    /**
     * Handler read once in the constructor; every crash is passed on to it after reporting is
     * done.
     */
    private Thread.UncaughtExceptionHandler	defaultHandler;

    /**
     * Directory that report files go in; it is joined to the file name by plain concatenation, so
     * it must end with a path separator.
     */
    private String							reportDir;
    private String							reportUrl;

    public CrashReporter(String reportDir, String reportUrl)
    {
        this.reportDir = reportDir;
        this.reportUrl = reportUrl;

        // Read here rather than at crash time, so the handler that is default at construction
        // receives crashes after this reporter is installed.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Puts a header with device fields, Android SDK level, package name and app version above the
     * stack trace. If any lookup throws, such as getPackageInfo for the package name, the error is
     * logged and the bare errorContent is returned, so the e-mail still carries the trace.
     */
    private String buildEmailBody(Context phoneContext, String errorContent)
    {

        try
        {
            String partBoard = "Board: " + Build.BOARD;
            String partBrand = "\r\nBrand : " + Build.BRAND;
            String partDevice = "\r\nDevice: " + Build.DEVICE;
            String partModel = "\r\nModel: " + Build.MODEL;
            String partProduct = "\r\nProduct: " + Build.PRODUCT;
            String partSeperator = "\r\n\r\n------------------------------------------------------------------------------------------------------------------------\r\n\r\n";
            String partAndroid = "\r\n\r\nAndroid Version: " + Build.VERSION.SDK_INT;
            String partPackageName = "\r\nPackageName: " + phoneContext.getPackageName();
            String partVersion = "\r\nSoftware Version: " + phoneContext.getPackageManager().getPackageInfo(phoneContext.getPackageName(), 0).versionName;

            String separator = "==========================";
            String title = Session.appName + " Crash Report: \r\n";

            // Order in the body: title, short separator, Board/Brand/Device/Model/Product, SDK
            // level, package, version, long separator, then the trace.
            errorContent = title + separator + "\r\n\r\n" + partBoard + partBrand + partDevice + partModel + partProduct + partAndroid + partPackageName + partVersion
                + partSeperator + errorContent;
        }
        catch (Exception e)
        {
            Session.logError("ExceptionHandler", "Exception creating e-mail body.", e);
        }
        return errorContent;
    }

    /**
     * Creates reportDir if needed and writes the report into it. The write happens only when the
     * directory exists after mkdirs. FileWriter is opened without append, so a file with the same
     * name is overwritten. Errors are only printed, so reporting continues with the next channel.
     */
    private void writeReportFile(String exceptionContent, String fileName)
    {
        try
        {
            String path = reportDir + fileName;
            File dirFile = new File(reportDir);
            dirFile.mkdirs();
            if (dirFile.exists())
            {
                BufferedWriter bos = new BufferedWriter(new FileWriter(path));
                bos.write(exceptionContent);
                bos.flush();
                bos.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends the report synchronously on the crashing thread as a UTF-8 form-encoded POST with the
     * fields filename and stacktrace. The response is ignored, and any failure is logged and
     * swallowed so the default handler still runs.
     */
    private void sendReportToServer(String exceptionContent, String fileName)
    {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(reportUrl);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("filename", fileName));
        nameValuePairs.add(new BasicNameValuePair("stacktrace", exceptionContent));
        try
        {
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            httpClient.execute(httpPost);
        }
        catch (Exception e)
        {
            Session.logError("ExceptionHandler", "Error sending report to server.", e);
        }
    }

    /**
     * If MainActivity.getInstance() is null, no e-mail is offered.
     */
    public void sendByEmail(String report)
    {

        MainActivity mainContext = MainActivity.getInstance();
        if (mainContext == null)
        {
            return;
        }
        final String appName = Session.replaceAppName(Strings.crashReportSubject);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to e-mail apps; when none is installed,
        // startActivityForResult throws ActivityNotFoundException, which is logged below.
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
            Strings.crashReportEmail
        });
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
        sendIntent.putExtra(Intent.EXTRA_TEXT, buildEmailBody(mainContext, report));

        try
        {
            // Request code 10 is what MainActivity would see in onActivityResult for this send.
            mainContext.startActivityForResult(sendIntent, 10);
        }
        catch (ActivityNotFoundException ex)
        {
            Session.logError("Session", "Exception sending email.", ex);

        }
    }

    /**
     * Steps run in a fixed order: e-mail, file, server, default handler, then the statistics
     * block. The file name comes from the crash time in the pattern yyyy-MM-dd_HH-mm-ss plus
     * ".report", so two crashes in the same second share a name.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        // Format the time.
        final Format dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
        String timestamp = dateFormat.format(new Date());

        // Write the stack trace to a string.
        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        e.printStackTrace(printWriter);
        String errorReport = info.toString();
        // Closing the PrintWriter also closes the StringWriter, but toString has already captured
        // the text.
        printWriter.close();

        String reportFileName = timestamp + ".report";

        // Runs before the file and server steps, so the e-mail offer is made even when neither of
        // those is configured.
        sendByEmail(errorReport);

        // Save the exception stack trace to a file if reporting to file is
        // enabled.
        if (reportDir != null)
        {
            writeReportFile(errorReport, reportFileName);
        }
        // Send the file to the reporting URL if it was set.
        if (reportUrl != null)
        {
            sendReportToServer(errorReport, reportFileName);
        }

        // Passing the crash on here keeps the platform's normal crash behaviour after all
        // reporting steps have finished.
        defaultHandler.uncaughtException(t, e);

        // The statistics calls run only when the activity and its resources exist, the
        // Preference_Is_Report_To_Node resource is true and the GatherStatistics user setting is
        // true.
        if (MainActivity.instance != null)
        {
            if (MainActivity.instance.getResources() != null)
            {
                if (MainActivity.instance.getResources().getBoolean(BooleanIds.Preference_Is_Report_To_Node))
                {
                    if (UserSettingsStore.getBoolean(SettingKey.GatherStatistics) == true)
                    {
                        StatisticsManager.startScheduling();
                        StatisticsManager.stopExecutors();
                    }
                }
            }
        }
    }
}
