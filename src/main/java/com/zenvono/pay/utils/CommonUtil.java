/*
 * Static helpers for the SDK's UI and input handling. They cover reading the APK's zip comment,
 * checking phones, SMS codes and ID numbers, masking, date formatting, clipboard, URL and download
 * intents, dialog sizing and recursive delete. The methods keep no state of their own except
 * shouldShow, which counts displays in PreferenceUtils. Several are thin aliases of one another,
 * such as isValidPhone of isMobileNumber.
 */
package com.zenvono.pay.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zenvono.lib.utils.LogUtil;
import com.zenvono.lib.utils.NetworkUtil;
import com.zenvono.pay.ZenvoNoPaySDK;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.zip.ZipFile;

public class CommonUtil {

    /** The zip comment of the game's APK (the SDK settings as JSON), or null. */
    public static String readComment(Activity activity) {
        // getPackageCodePath is the path of the installed APK. try-with-resources closes the zip,
        // and getComment gives null when the archive has no comment.
        try (ZipFile apk = new ZipFile(activity.getPackageCodePath())) {
            return apk.getComment();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * start and end are character indexes into text with end exclusive, and they must lie within
     * it or setSpan throws.
     */
    public static CharSequence buildColorText(String text, int color, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /** True for no text and for an empty JSON object or array. */
    public static boolean isEmptyJson(String json) {
        if (json == null) {
            return true;
        }
        // All whitespace is removed first, so "{ }" and " [ ] " count as empty, as does the
        // literal null.
        String s = json.replaceAll("\\s", "");
        return s.isEmpty() || "{}".equals(s) || "[]".equals(s) || "null".equals(s);
    }

    public static boolean isValidUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** Today, e.g. 20240131. */
    public static String getCurrentDate() {
        return DateUtil.format(System.currentTimeMillis(), "yyyyMMdd");
    }

    /** key is "notice id,date,limit": true at most limit times for one key, counting each true. */
    public static boolean shouldShow(Context context, String key) {
        // The limit is the number after the last comma, so "n1,20240131,3" gives 3; text that is
        // not a number throws NumberFormatException.
        int limit = Integer.parseInt(key.substring(key.lastIndexOf(',') + 1));
        // The counter is keyed by the whole key, date included, so each new date starts again from
        // 0.
        int shown = PreferenceUtils.getInt(context, "notice_" + key, 0);
        // With limit 3, the first three calls return true and the fourth false. With limit 0, even
        // the first call returns false.
        if (shown >= limit) {
            return false;
        }
        PreferenceUtils.putInt(context, "notice_" + key, shown + 1);
        return true;
    }

    public static boolean isMobileNumber(String phone) {
        // The whole string must match: eleven digits starting with 1.
        return phone != null && phone.matches("1\\d{10}");
    }

    public static boolean isValidPhone(String phone) {
        return isMobileNumber(phone);
    }

    /** SMS codes have six digits. */
    public static boolean isVerifyCode(String code) {
        // The whole string must be exactly six digits.
        return code != null && code.matches("\\d{6}");
    }

    public static boolean isValidCode(String code) {
        return isVerifyCode(code);
    }

    public static String getCodeSentMessage() {
        return ZenvoNoPaySDK.getString("af_send_msg_succ");
    }

    public static String getCodeSentTip() {
        return getCodeSentMessage();
    }

    public static void copyToClipboard(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getServicePhoneText(String phone) {
        return ZenvoNoPaySDK.getString("af_contact_service") + phone;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    public static boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as not ready.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** 13812345678 -> 138****5678 */
    public static String maskPhone(String phone) {
        // Anything shorter than 7 characters is returned unchanged. A 7-character input keeps 3
        // and 4 characters that overlap, so "1234567" becomes "123****4567".
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** Only the first character stays. */
    public static String maskRealName(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        // Each remaining character becomes one asterisk, so "Abc" becomes "A**".
        StringBuilder sb = new StringBuilder(name.substring(0, 1));
        for (int i = 1; i < name.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    /** The day of a server time stamp in seconds. */
    public static String formatDate(long seconds) {
        // Seconds are multiplied by 1000 because DateUtil.format is given milliseconds, as in
        // getCurrentDate.
        return DateUtil.format(seconds * 1000, "yyyy-MM-dd");
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-Activity context start the view.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Hands the file to the system download manager, into the public Download folder. */
    public static void startDownload(Context context, String url) {
        try {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The saved file name is the last segment of the URL's path.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
            dm.enqueue(request);
        } catch (Exception e) {
            LogUtil.e("CommonUtil", e);
        }
    }

    /** 15 digits, or 17 digits and a digit or X. */
    public static boolean isValidIdCard(String id) {
        // The X check character is accepted in either case.
        return id != null && id.matches("\\d{15}|\\d{17}[\\dXx]");
    }

    /** The format, a real birth date and, for 18 characters, the check character. */
    public static boolean checkIdCard(String id) {
        if (!isValidIdCard(id)) {
            return false;
        }
        // The 15-digit form has a two-digit year at positions 6 to 11, so "19" is prefixed to it.
        // The 18-digit form carries a full yyyyMMdd date at positions 6 to 13.
        String birth = id.length() == 15 ? "19" + id.substring(6, 12) : id.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        // Non-lenient parsing rejects impossible dates such as 20230230 instead of rolling them
        // into March.
        format.setLenient(false);
        try {
            // A birth date after the current time fails the check.
            if (format.parse(birth).getTime() > System.currentTimeMillis()) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        if (id.length() == 15) {
            return true;
        }
        // These are the ISO 7064 MOD 11-2 weights of the national ID standard, one for each of the
        // first 17 digits.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        // The sum modulo 11 indexes the check characters, so a sum of 189 gives remainder 2 and
        // requires X. toUpperCase lets a lowercase x match.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** Makes the dialog 85% as wide as the shorter screen side. */
    public static void adjustDialog(Activity activity, Dialog dialog) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Using the shorter side keeps the width stable across rotation, so a 1080x2340 screen
        // gives 918 px. The height is left unchanged.
        params.width = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.85);
        dialog.getWindow().setAttributes(params);
    }

    public static boolean deleteFile(File file) {
        // listFiles returns null for a plain file, so recursion stops there. Children go first
        // because a directory must be empty to be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Only the result for the top file is returned; failures on children are not reported.
        return file.delete();
    }
}
