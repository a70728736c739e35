package app.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.audio.IntentUtils;

import intent.FilePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import common.ActivityResults;
import util.AppConfig;
import util.BuildUtil;
import util.MainThread;
import util.MusicPathUtil;
import util.NetworkUtils;
import common.PackageUtils;
import util.ScreenUtil;
import util.ToastUtil;

import executor.BackgroundExecutor;

/**
 * Manages feedback form data and email composition. Handles image attachment
 * picking, log file capture, and system info assembly.
 */
public class FeedbackManager {

    /**
     * This code is checked in isEmailChooserResult; 12309 is used separately for image picking.
     */
    private static final int REQUEST_CODE_PHONE_CHOOSER = 12310;

    private final Activity activity;
    private String email;
    private String appName;
    private String content;
    private String appVersion;
    private final List categories;
    private final List images;
    private String otherInfo;
    private String authority;
    private boolean sending;

    public FeedbackManager(Activity activity) {
        this.activity = activity;
        this.categories = new ArrayList<>();
        // The lists are untyped; images holds Uri values added by callers, and categories holds
        // Strings, as buildEmailBody casts them.
        this.images = new ArrayList();
    }

    /**
     * Returns the list of selected image URIs.
     */
    public List getImages() {
        return images;
    }

    /**
     * Returns the list of selected category strings.
     */
    public List getCategories() {
        return categories;
    }

    /**
     * Starts picking an image with request code 12309.
     */
    public void openImagePicker() {
        IntentUtils.pickImage(this.activity, 12309);
    }

    /**
     * Handles image pick result. Converts the selected file to a URI
     * and returns it via callback.
     */
    public boolean handlePickedImage(int requestCode, int resultCode, Intent data,
                                     final ActivityResults.ActivityResultListener callback) {
        // Returns false only for other request codes; a cancelled pick still counts as handled.
        if (requestCode != 12309) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            final Intent resultData = data;
            // The file is resolved off the main thread and the callback is posted back to it; when
            // the pick fails the callback never runs.
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                public final void run() {
                    FilePicker.PickResult picked = FilePicker.resolve(
                            FeedbackManager.this.activity, resultData, null);
                    if (picked.isSuccess()) {
                        final Uri uri = FeedbackManager.this.toUri(new File(picked.getPath()));
                        MainThread.getInstance().post(new Runnable() {
                            public void run() {
                                callback.onResult(uri);
                            }
                        });
                    }
                }
            });
        }
        return true;
    }

    /**
     * Checks if the given result came from the email app chooser.
     */
    public boolean isEmailChooserResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is compared; the result code and data are ignored.
        return requestCode == 12310;
    }

    /**
     * Captures recent application logs and returns an Uri for attachment.
     */
    private Uri captureLogFile() {
        String logPath = MusicPathUtil.getRootPath() + "log/recent_app.log";
        MusicPathUtil.createFile(logPath, true);
        try {
            int pid = android.os.Process.myPid();
            // logcat runs as a separate process that dumps and exits; it is waited for so the file
            // is complete when it is attached.
            Process logcat = Runtime.getRuntime().exec("logcat -d -n 200 --pid=" + pid + " -f " + logPath);
            logcat.waitFor();
        } catch (Exception e) {
            AppConfig.logError("FeedbackManager", e);
        }
        // This never returns null, so the null check in collectAttachments always passes.
        return this.toUri(new File(logPath));
    }

    /**
     * Validates all form fields are set before sending. Shows toast on first failure.
     */
    private boolean validateInput() {
        if (this.email == null) {
            ToastUtil.showMessage(this.activity, "Error : " + "Feedback email is null");
            return false;
        }
        if (this.appName == null) {
            ToastUtil.showMessage(this.activity, "Error : " + "App name is null");
            return false;
        }
        if (this.appVersion == null) {
            ToastUtil.showMessage(this.activity, "Error : " + "App version is null");
            return false;
        }
        if (this.content == null) {
            ToastUtil.showMessage(this.activity, "Error : " + "Feedback content is null");
            return false;
        }
        if (this.authority == null) {
            ToastUtil.showMessage(this.activity, "Error : " + "FileProviderAuthority content is null");
            return false;
        }
        // At most 6 images are allowed; the log file is added on top of them.
        if (this.images.size() > 6) {
            ToastUtil.showMessage(this.activity, "Error : " + "Feedback images is too many");
            return false;
        }
        return true;
    }

    /**
     * Builds the email body text with system info appended.
     */
    private String buildEmailBody() {
        StringBuilder sb = new StringBuilder();
        // The storage figures are taken from getFreeMemory/getTotalMemory, though the text labels
        // them "memory".
        int[] screenSize = ScreenUtil.getScreenSize(this.activity, true, false);
        int swdp = this.activity.getResources().getConfiguration().smallestScreenWidthDp;
        long storageAvailable = MusicPathUtil.getFreeMemory(this.activity);
        long storageTotal = MusicPathUtil.getTotalMemory(this.activity);
        sb.append(this.content);
        sb.append("\n\n\n\n");
        sb.append("System info(");
        sb.append("version ");
        sb.append(this.appVersion);
        sb.append(", ");
        sb.append("model ");
        sb.append(android.os.Build.MODEL);
        sb.append(", ");
        sb.append("android v");
        sb.append(android.os.Build.VERSION.RELEASE);
        sb.append(", ");
        sb.append("screen ");
        sb.append(screenSize[0]);
        sb.append("x");
        sb.append(screenSize[1]);
        sb.append("_sw");
        sb.append(swdp);
        sb.append("dp");
        sb.append(", ");
        sb.append("memory ");
        sb.append(IntentUtils.formatSize(this.activity, storageAvailable));
        sb.append("/");
        sb.append(IntentUtils.formatSize(this.activity, storageTotal));
        sb.append(", ");
        sb.append("language ");
        sb.append(Locale.getDefault().getISO3Language());
        if (this.otherInfo != null) {
            sb.append(", ");
            sb.append("other ");
            sb.append(this.otherInfo);
        }
        sb.append(")");
        if (!this.categories.isEmpty()) {
            sb.append("\n\n");
            sb.append("Category : ");
            for (String cat : (List<String>) this.categories) {
                sb.append(cat);
                sb.append(",");
            }
            // Removes the trailing comma; this is reached only when the list is not empty, so at
            // least one comma exists.
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Collects all URIs to attach: selected images + captured log.
     */
    private java.util.ArrayList collectAttachments() {
        java.util.ArrayList attachments = new java.util.ArrayList(this.images);
        Uri logUri = captureLogFile();
        if (logUri != null) {
            attachments.add(logUri);
        }
        return attachments;
    }

    /**
     * Sends the feedback email. Opens the system email chooser.
     */
    public void send() {
        // The sending flag and the tap guard stop repeated taps from opening more than one chooser.
        if (this.sending || !NetworkUtils.isAvailable()) {
            return;
        }
        if (!this.validateInput()) {
            return;
        }
        // Set only after validation passes and cleared on the main thread before the chooser
        // opens.
        this.sending = true;
        final FeedbackManager self = this;
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            public final void run() {
                Intent emailIntent = new Intent("android.intent.action.SEND_MULTIPLE");
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra("android.intent.extra.EMAIL", new String[]{self.email});
                emailIntent.putExtra("android.intent.extra.SUBJECT",
                        self.appName + " Feedback");
                emailIntent.putExtra("android.intent.extra.TEXT",
                        self.buildEmailBody());
                // Gmail is preferred when it is installed; otherwise every app that handles
                // message/rfc822 is offered.
                if (PackageUtils.isInstalled(self.activity, "com.google.android.gm")) {
                    emailIntent.setPackage("com.google.android.gm");
                }
                java.util.ArrayList attachments = self.collectAttachments();
                if (!attachments.isEmpty()) {
                    emailIntent.putParcelableArrayListExtra(
                            "android.intent.extra.STREAM", attachments);
                }
                // 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the mail app read the content
                // URIs.
                emailIntent.addFlags(1);
                MainThread.getInstance().post(new Runnable() {
                    public final void run() {
                        self.sending = false;
                        Intent chooser = Intent.createChooser(emailIntent, "Send Email");
                        self.activity.startActivityForResult(
                                chooser, FeedbackManager.REQUEST_CODE_PHONE_CHOOSER);
                    }
                });
            }
        });
    }

    /**
     * Converts a file to a content URI via FileProvider
     * or a file URI.
     */
    private Uri toUri(File file) {
        if (BuildUtil.needsContentUri()) {
            // The authority must be set (checked in validateInput) before this is used on the send
            // path; the image-pick path does not check it.
            return FileProvider.getUriForFile(this.activity, this.authority, file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Sets the feedback recipient email address.
     */
    public FeedbackManager setEmail(String email) {
        this.email = email;
        return this;
    }

    /**
     * Sets the application name for the email subject.
     */
    public FeedbackManager setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    /**
     * Sets the application version for the system info.
     */
    public FeedbackManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    /**
     * Sets the message body.
     */
    public FeedbackManager setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Sets the FileProvider authority string for URI generation.
     */
    public FeedbackManager setAuthority(String authority) {
        this.authority = authority;
        return this;
    }
}
