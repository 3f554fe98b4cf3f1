/*
 * Holds the process-wide static state that screens, the tracker and MyService read and write, plus
 * helpers they share. The static initializer turns the flat country table into three parallel
 * arrays. The wait screen follows a flag protocol: showProgress clears cancelRequested, sets
 * isWaiting and starts WaitingActivity, and hideProgress only sets cancelRequested for that screen
 * to notice. Tag connections go through MyService.tracker and the Globals maps (deviceIndexes,
 * gatts, connectedMap), with restartService rebuilding the tracker when it is missing. Tags that
 * come from the server or from a transfer are built by newTag and stored through TagStorage, with
 * images stored as base64 PNG.
 */
package com.lorbevik.mytag;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.CountDownTimer;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Locale;

/**
 * Static state shared across screens and the tracker, and the helpers they share: the country
 * tables, the blocking wait screen, network and bitmap helpers, and tag monitoring through
 * MyService.
 */
public class AppUtils {

    /**
     * One row per country: name, flag drawable name (the lower-case ISO 3166 code) and dialling
     * code. countryNames, flagNames and dialCodes are built from it, so they stay parallel by
     * index.
     */
    private static final String[] COUNTRIES = {
            "Afghanistan", "af", "+93", "Albania", "al", "+355", "Algeria", "dz", "+213",
            "American Samoa", "as", "+1684", "Andorra", "ad", "+376", "Angola", "ao", "+244",
            "Anguilla", "ai", "+1264", "Antigua and Barbuda", "ag", "+1268", "Argentina", "ar", "+54",
            "Armenia", "am", "+374", "Aruba", "aw", "+297", "Australia", "au", "+61",
            "Austria", "at", "+43", "Azerbaijan", "az", "+994", "Bahamas", "bs", "+1242",
            "Bahrain", "bh", "+973", "Bangladesh", "bd", "+880", "Barbados", "bb", "+1246",
            "Belarus", "by", "+375", "Belgium", "be", "+32", "Belize", "bz", "+501",
            "Benin", "bj", "+229", "Bermuda", "bm", "+1441", "Bhutan", "bt", "+975",
            "Bolivia", "bo", "+591", "Bosnia and Herzegovina", "ba", "+387", "Botswana", "bw", "+267",
            "Brazil", "br", "+55", "British Virgin Islands", "vg", "+1284", "Brunei", "bn", "+673",
            "Bulgaria", "bg", "+359", "Burkina Faso", "bf", "+226", "Burundi", "bi", "+257",
            "Cambodia", "kh", "+855", "Cameroon", "cm", "+237", "Canada", "ca", "+1",
            "Cape Verde", "cv", "+238", "Cayman Islands", "ky", "+1345", "Central African Republic", "cf", "+236",
            "Chad", "td", "+235", "Chile", "cl", "+56", "China", "cn", "+86",
            "Colombia", "co", "+57", "Comoros", "km", "+269", "Congo", "cg", "+242",
            "Cook Islands", "ck", "+682", "Costa Rica", "cr", "+506", "Cote d'Ivoire", "ci", "+225",
            "Croatia", "hr", "+385", "Cuba", "cu", "+53", "Curacao", "cw", "+599",
            "Cyprus", "cy", "+357", "Czech Republic", "cz", "+420", "Democratic Republic of the Congo", "cd", "+243",
            "Denmark", "dk", "+45", "Djibouti", "dj", "+253", "Dominica", "dm", "+1767",
            "Dominican Republic", "do", "+1809", "Ecuador", "ec", "+593", "Egypt", "eg", "+20",
            "El Salvador", "sv", "+503", "Equatorial Guinea", "gq", "+240", "Eritrea", "er", "+291",
            "Estonia", "ee", "+372", "Eswatini", "sz", "+268", "Ethiopia", "et", "+251",
            "Falkland Islands", "fk", "+500", "Faroe Islands", "fo", "+298", "Fiji", "fj", "+679",
            "Finland", "fi", "+358", "France", "fr", "+33", "French Guiana", "gf", "+594",
            "French Polynesia", "pf", "+689", "Gabon", "ga", "+241", "Gambia", "gm", "+220",
            "Georgia", "ge", "+995", "Germany", "de", "+49", "Ghana", "gh", "+233",
            "Gibraltar", "gi", "+350", "Greece", "gr", "+30", "Greenland", "gl", "+299",
            "Grenada", "gd", "+1473", "Guadeloupe", "gp", "+590", "Guam", "gu", "+1671",
            "Guatemala", "gt", "+502", "Guernsey", "gg", "+44", "Guinea", "gn", "+224",
            "Guinea-Bissau", "gw", "+245", "Guyana", "gy", "+592", "Haiti", "ht", "+509",
            "Honduras", "hn", "+504", "Hong Kong", "hk", "+852", "Hungary", "hu", "+36",
            "Iceland", "is", "+354", "India", "in", "+91", "Indonesia", "id", "+62",
            "Iran", "ir", "+98", "Iraq", "iq", "+964", "Ireland", "ie", "+353",
            "Isle of Man", "im", "+44", "Israel", "il", "+972", "Italy", "it", "+39",
            "Jamaica", "jm", "+1876", "Japan", "jp", "+81", "Jersey", "je", "+44",
            "Jordan", "jo", "+962", "Kazakhstan", "kz", "+7", "Kenya", "ke", "+254",
            "Kiribati", "ki", "+686", "Kosovo", "xk", "+383", "Kuwait", "kw", "+965",
            "Kyrgyzstan", "kg", "+996", "Laos", "la", "+856", "Latvia", "lv", "+371",
            "Lebanon", "lb", "+961", "Lesotho", "ls", "+266", "Liberia", "lr", "+231",
            "Libya", "ly", "+218", "Liechtenstein", "li", "+423", "Lithuania", "lt", "+370",
            "Luxembourg", "lu", "+352", "Macau", "mo", "+853", "Madagascar", "mg", "+261",
            "Malawi", "mw", "+265", "Malaysia", "my", "+60", "Maldives", "mv", "+960",
            "Mali", "ml", "+223", "Malta", "mt", "+356", "Marshall Islands", "mh", "+692",
            "Martinique", "mq", "+596", "Mauritania", "mr", "+222", "Mauritius", "mu", "+230",
            "Mayotte", "yt", "+262", "Mexico", "mx", "+52", "Micronesia", "fm", "+691",
            "Moldova", "md", "+373", "Monaco", "mc", "+377", "Mongolia", "mn", "+976",
            "Montenegro", "me", "+382", "Montserrat", "ms", "+1664", "Morocco", "ma", "+212",
            "Mozambique", "mz", "+258", "Myanmar", "mm", "+95", "Namibia", "na", "+264",
            "Nauru", "nr", "+674", "Nepal", "np", "+977", "Netherlands", "nl", "+31",
            "New Caledonia", "nc", "+687", "New Zealand", "nz", "+64", "Nicaragua", "ni", "+505",
            "Niger", "ne", "+227", "Nigeria", "ng", "+234", "Niue", "nu", "+683",
            "North Korea", "kp", "+850", "North Macedonia", "mk", "+389", "Northern Mariana Islands", "mp", "+1670",
            "Norway", "no", "+47", "Oman", "om", "+968", "Pakistan", "pk", "+92",
            "Palau", "pw", "+680", "Palestine", "ps", "+970", "Panama", "pa", "+507",
            "Papua New Guinea", "pg", "+675", "Paraguay", "py", "+595", "Peru", "pe", "+51",
            "Philippines", "ph", "+63", "Poland", "pl", "+48", "Portugal", "pt", "+351",
            "Puerto Rico", "pr", "+1787", "Qatar", "qa", "+974", "Reunion", "re", "+262",
            "Romania", "ro", "+40", "Russia", "ru", "+7", "Rwanda", "rw", "+250",
            "Saint Helena", "sh", "+290", "Saint Kitts and Nevis", "kn", "+1869", "Saint Lucia", "lc", "+1758",
            "Saint Pierre and Miquelon", "pm", "+508", "Saint Vincent and the Grenadines", "vc", "+1784", "Samoa", "ws", "+685",
            "San Marino", "sm", "+378", "Sao Tome and Principe", "st", "+239", "Saudi Arabia", "sa", "+966",
            "Senegal", "sn", "+221", "Serbia", "rs", "+381", "Seychelles", "sc", "+248",
            "Sierra Leone", "sl", "+232", "Singapore", "sg", "+65", "Sint Maarten", "sx", "+1721",
            "Slovakia", "sk", "+421", "Slovenia", "si", "+386", "Solomon Islands", "sb", "+677",
            "Somalia", "so", "+252", "South Africa", "za", "+27", "South Korea", "kr", "+82",
            "South Sudan", "ss", "+211", "Spain", "es", "+34", "Sri Lanka", "lk", "+94",
            "Sudan", "sd", "+249", "Suriname", "sr", "+597", "Sweden", "se", "+46",
            "Switzerland", "ch", "+41", "Syria", "sy", "+963", "Taiwan", "tw", "+886",
            "Tajikistan", "tj", "+992", "Tanzania", "tz", "+255", "Thailand", "th", "+66",
            "Timor-Leste", "tl", "+670", "Togo", "tg", "+228", "Tonga", "to", "+676",
            "Trinidad and Tobago", "tt", "+1868", "Tunisia", "tn", "+216", "Turkey", "tr", "+90",
            "Turkmenistan", "tm", "+993", "Turks and Caicos Islands", "tc", "+1649", "Tuvalu", "tv", "+688",
            "Uganda", "ug", "+256", "Ukraine", "ua", "+380", "United Arab Emirates", "ae", "+971",
            "United Kingdom", "gb", "+44", "United States", "us", "+1", "Uruguay", "uy", "+598",
            "US Virgin Islands", "vi", "+1340", "Uzbekistan", "uz", "+998", "Vanuatu", "vu", "+678",
            "Vatican City", "va", "+39", "Venezuela", "ve", "+58", "Vietnam", "vn", "+84",
            "Wallis and Futuna", "wf", "+681", "Western Sahara", "eh", "+212", "Yemen", "ye", "+967",
            "Zambia", "zm", "+260", "Zimbabwe", "zw", "+263",
    };

    /**
     * Length is COUNTRIES.length / 3 with integer division, so 3 complete rows (9 strings) give 3
     * entries. An incomplete last row would be dropped rather than read past the end.
     */
    public static final String[] countryNames = new String[COUNTRIES.length / 3];
    /** Flag drawable names, looked up with getIdentifier. */
    public static final String[] flagNames = new String[COUNTRIES.length / 3];
    /** Shown beside the number and sent as "isd". */
    public static final String[] dialCodes = new String[COUNTRIES.length / 3];

    static {
        // Row i starts at 3 * i. For example, i = 1 reads indexes 3, 4 and 5, giving "Albania",
        // "al" and "+355", so the same index selects matching entries in all three arrays.
        for (int i = 0; i < countryNames.length; i++) {
            countryNames[i] = COUNTRIES[3 * i];
            flagNames[i] = COUNTRIES[3 * i + 1];
            dialCodes[i] = COUNTRIES[3 * i + 2];
        }
    }

    /** Opened by the "purchase tag" buttons. */
    public static String purchaseUrl = "https://vendor.example/mytag/buy";
    /** Opened by the help screen's read-more buttons. */
    public static String readMoreUrl = "https://vendor.example/mytag/help";
    /**
     * Highest tag version (advert byte 28) this app handles. A tag advertising a higher one marks
     * an app update as available.
     */
    public static int maxTagVersion = 1;
    /** Stored under app_update_available when no update is known. */
    public static final int NO_UPDATE_VERSION = 0;

    /**
     * Sleep byte of a newly added tag: 1 s in the low four bits and code 8 (buzzer and LED) above
     * them. The tag's own value replaces it once the tracker reads it.
     */
    public static int sleepTime = 8 * 16 + 1;
    /** Sleep/buzzer byte that the settings write chain sends after the LED level. */
    public static int alarmLevel;
    /** Alert byte that the settings write chain sends after the TX power (2 buzzer or LED on, 0 off). */
    public static int ledLevel;

    /** The all-tag snooze countdown. */
    public static CountDownTimer snoozeTimer;
    /** Cancelled by WaitingActivity when it closes. */
    public static CountDownTimer waitTimer;
    public static PendingIntent geofencePendingIntent;
    /** Tag shown by LocateTagFragment2; "NA" means none. */
    public static String selectedAddress = "NA";
    /** Tag pulled to the top of the home list on its next rebuild; "NA" means none. */
    public static String savedTagAddress = "NA";
    /** Radio id of the home list filter: R.id.total, R.id.active or R.id.inactive. */
    public static int visibilityFilter = R.id.total;

    /** The country search was opened from the profile screen. */
    public static boolean isProfileMode;
    /** The country search was opened from the single-tag transfer screen. */
    public static boolean isTransferMode;
    /** The home list pulls HomeFragment.pinnedAddresses to the top. */
    public static boolean sortSelected;
    /** The blocking wait screen is up or about to be. */
    public static boolean isWaiting;
    /** Asks the wait screen to close. */
    public static boolean cancelRequested;
    /** The home tag list is on screen, so the tracker may update it. */
    public static boolean uiVisible;
    /** MainActivity is in the foreground. */
    public static boolean appActive;
    /** All tags are snoozed by "SNOOZE ALL". */
    public static boolean snoozeActive;
    /** A new tag is being registered, so image pickers return to TagDetailsFragment. */
    public static boolean registeringNewTag;
    /** A tag's snooze ran out; the home list reloads on the next resume. */
    public static boolean snoozeExpired;
    /**
     * These flags default to false and live as long as the process, so a value set on one screen
     * stays until some code resets it.
     */
    public static boolean tagConnected;
    public static boolean tagSettingsPending;
    public static boolean tagSettingsFailed;
    public static boolean onHomeScreen;
    public static boolean wasPaused;
    public static boolean tagsShown;
    public static boolean returnToTagSettings;
    public static boolean returnToTagSettingsWithReset;
    public static boolean returnToTagDetails;
    public static boolean tagDetailsOpen;
    public static boolean appClosing;
    public static boolean allSnoozed;
    public static boolean addTagActive;
    public static boolean mapScreenActive;
    public static boolean scanScreenActive;
    public static boolean scanActive;
    public static boolean pendingScan;
    public static boolean tagRegistering;
    public static boolean tagSaveRequested;
    public static boolean locatePending;
    public static boolean isTracking;
    public static boolean isFetching;
    public static boolean isCreatingTag;
    public static boolean isUpdatingImage;
    public static boolean updateScreenShown;
    public static boolean isInForeground;
    public static boolean imageFlowActive;
    public static boolean imageScreenShown;
    public static boolean cameraRequested;

    /** True when the active network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        // getSystemService can return null, and getActiveNetworkInfo returns null when there is no
        // default network. Both cases end as false.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens the blocking WaitingActivity. hideProgress closes it; WaitingActivity also closes by
     * itself after 12 s.
     */
    public static void showProgress(Activity activity, Context context) {
        // The flag is cleared before the screen starts. Otherwise a true value left over from an
        // earlier hideProgress would close the new wait screen on its first check.
        cancelRequested = false;
        isWaiting = true;
        Intent intent = new Intent(context, WaitingActivity.class);
        // With SINGLE_TOP, a WaitingActivity already on top is reused rather than stacked a second
        // time.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /** Asks the wait screen to close; it checks once a second. */
    public static void hideProgress() {
        // Only the flag changes here. isWaiting is left as is, and the screen closes on its next
        // once-a-second check, so closing can lag by up to a second.
        cancelRequested = true;
    }

    public static void setLabel(TextView label, String text) {
        label.setText(text);
    }

    /** Base64 to Bitmap, as TagStorage stores images. A null or malformed string throws. */
    public static Bitmap decodeBitmap(String data) {
        // Base64 text is ASCII, so the default charset of getBytes does not change the bytes. If
        // the bytes are not an image, BitmapFactory returns null instead of throwing.
        byte[] bytes = Base64.decode(data.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** PNG as base64, as TagStorage stores images; null for a null bitmap. */
    public static String encodeBitmap(Bitmap bitmap) {
        // A null bitmap throws NullPointerException inside the try, and that is how null gives
        // null. For PNG the quality value 100 is ignored, because PNG is lossless.
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Scales down to fit within width x height, keeping the aspect ratio. A bitmap that already
     * fits, or null, is returned as is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // This delegates to BitmapUtils.fit, so the rules there, including never scaling up, apply
        // here too.
        return BitmapUtils.fit(bitmap, width, height);
    }

    /**
     * Scales down until the pixel data (the size the callers log with getBitmapSize) is at most
     * maxBytes. A bitmap within the limit, or null, is returned as is.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxBytes) {
        // Bitmap.createScaledBitmap always makes a new bitmap, so the input is never changed.
        if (bitmap == null) {
            return null;
        }
        Bitmap result = bitmap;
        // The loop also stops once a side reaches 1 pixel. In that case the result can still be
        // above maxBytes.
        while (result.getByteCount() > maxBytes && result.getWidth() > 1 && result.getHeight() > 1) {
            // Byte count grows with area, so the side scale is the square root of the byte ratio.
            // The 0.95 cap makes every pass shrink by at least 5% even when the ratio is near 1.
            // Example: a 200x200 ARGB_8888 bitmap holds 160000 bytes. With maxBytes 18000 the
            // ratio is 0.1125 and its root is about 0.335, so the next size is 67x67. That is
            // 17956 bytes, so the loop stops after one pass.
            double scale = Math.min(0.95, Math.sqrt((double) maxBytes / result.getByteCount()));
            // The cast truncates toward zero. Math.max keeps each side at least 1, because
            // createScaledBitmap throws for a side of 0.
            int w = Math.max(1, (int) (result.getWidth() * scale));
            int h = Math.max(1, (int) (result.getHeight() * scale));
            result = Bitmap.createScaledBitmap(result, w, h, true);
        }
        return result;
    }

    public static Drawable loadDrawable(Context context, int drawableId) {
        return ContextCompat.getDrawable(context, drawableId);
    }

    /**
     * Shows a signal level on a tag row's ring. level is the RSSI (either sign, 0 for none) and
     * offset is added to the strength (MainActivity passes -20 for a short-range tag). With no
     * signal the ring is emptied and the no-signal icon shown.
     */
    public static void applyRssi(int level, int offset, ProgressBar ring, ImageView icon) {
        // Zero means no reading. In that case the ring's progress drawable is left as it is and
        // only the icon changes.
        if (level == 0) {
            ring.setProgress(0);
            icon.setImageDrawable(loadDrawable(ring.getContext(), R.drawable.new_no_signal));
            return;
        }
        // The sign of level is dropped, so -60 and 60 both give 40, and an offset of -20 turns
        // that into 20. The value is then clamped to 0..max: level -110 gives -10 and is shown as
        // 0.
        int strength = 100 - Math.abs(level) + offset;
        strength = Math.max(0, Math.min(ring.getMax(), strength));
        // On the signal path the icon is not touched, so any icon already set on it stays unless
        // the caller changes it.
        ring.setProgressDrawable(loadDrawable(ring.getContext(), R.drawable.circularbar));
        ring.setProgress(strength);
    }

    /** Brightness seek bar (0 to 150, 75 unchanged) to a filter that adds up to +-150 to each channel. */
    public static ColorFilter brightnessFilter(int progress) {
        // Example: progress 0 gives -150, 75 gives 0, 100 gives +50 and 150 gives +150.
        // ColorMatrix clamps each result channel to 0..255, and the alpha row is left unchanged.
        float offset = (progress - 75) * 2f;
        return new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0}));
    }

    /**
     * Copy with the contrast scaled around mid-grey (1 unchanged) and brightness added to each
     * channel.
     */
    public static Bitmap adjustBitmap(Bitmap bitmap, float contrast, float brightness) {
        // This shift keeps mid-grey fixed: 128 * contrast + 128 * (1 - contrast) = 128. Example:
        // contrast 1.5 and brightness 10 give a shift of -54. A channel at 200 becomes 300 - 54 =
        // 246, and one at 128 becomes 138, which is 128 + 10.
        float shift = 128 * (1 - contrast) + brightness;
        ColorMatrix matrix = new ColorMatrix(new float[]{
                contrast, 0, 0, 0, shift,
                0, contrast, 0, 0, shift,
                0, 0, contrast, 0, shift,
                0, 0, 0, 1, 0});
        // The output is always ARGB_8888 with the input's size, and the input bitmap is only read.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /** True when notification id is showing already, so it is not raised again. */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isNotificationShowing(Context context, int id) {
        // getActiveNotifications needs API 23, as the TargetApi annotation marks, so callers on
        // older releases must not reach this. It lists only this app's notifications.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are matched by id alone, so a notification posted with a tag but the same
        // id also counts.
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if (notification.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /** Removes notification id, e.g. 99, the Bluetooth-off notice. */
    public static void dismissAlert(int id, Context context) {
        new Globals(context).cancelNotification(id);
    }

    public static void setConnected(String address, boolean connected) {
        // removeAwayTag writes false into this same map when a tag is dropped.
        Globals.connectedMap.put(address, connected);
    }

    /**
     * Starts holding a connection to an Away tag through the running tracker, in the tag's own
     * slot when the tracker already knows it. Without a tracker
     * the tracker is rebuilt from the stored tags, which connects it too.
     */
    public static void startTagMonitoring(String address, Context context) {
        // The null check comes first because both other branches dereference the tracker. A known
        // address gets reconnectDevice in its existing slot, and an unknown one gets
        // connectDevice.
        if (MyService.tracker == null) {
            restartService(context);
        } else if (Globals.deviceIndexes.containsKey(address)) {
            MyService.tracker.reconnectDevice(address);
        } else {
            MyService.tracker.connectDevice(address);
        }
    }

    /**
     * Drops the connection of a tag that left Away or was removed. The tracker's disconnect
     * callback then closes it; a disconnect it asked for raises no alert.
     */
    public static void removeAwayTag(String address) {
        try {
            // For an address missing from deviceIndexes, unboxing the null index throws, so the
            // disconnect is skipped. The separate try blocks let the map update below run even
            // when this step fails.
            Globals.gatts[Globals.deviceIndexes.get(address)].disconnect();
        } catch (Exception e) {
        }
        try {
            // This runs whether or not the disconnect succeeded, so the map records the tag as not
            // connected in every case.
            Globals.connectedMap.put(address, false);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the tracker from the stored tags, or drops it when none are left. When MyService
     * has not run in this process yet, it is started instead, which builds the tracker the same
     * way.
     */
    public static void restartService(Context context) {
        // A non-null MyService.appContext is taken to mean the service has run in this process.
        // From API 26, a service started while the app is in the background must be started with
        // startForegroundService.
        if (MyService.appContext != null) {
            MyService.restartTracking();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, MyService.class));
        } else {
            context.startService(new Intent(context, MyService.class));
        }
    }

    /**
     * True when alert is Away (1) and no more Away tags can be connected: the phone keeps at most
     * 7 links (SearchResultAdapter refuses a buzz at 7).
     */
    public static boolean isAwayLimitReached(int alert) {
        // Only alert 1 can hit the limit, and every other alert value returns false. At 7 or more
        // current links, one more Away tag is refused.
        return alert == 1 && Globals.connectedCount >= 7;
    }

    /**
     * Stores the tags that the server lists for mobile and that are not among local, e.g. after
     * signing up again on a new phone.
     */
    public static void syncTags(TagInfo2[] local, String mobile, Context context) {
        // A null result means the server list could not be fetched, and then nothing is stored.
        TagInfo[] remote = DeviceApi.getDeviceInfos(mobile);
        if (remote == null) {
            return;
        }
        TagStorage storage = new TagStorage(context);
        for (TagInfo info : remote) {
            boolean known = false;
            if (local != null) {
                for (TagInfo2 tag : local) {
                    // The |= with no break scans every local entry and skips null entries.
                    // Addresses are compared with equals, so the match is exact and
                    // case-sensitive.
                    known |= tag != null && info.address.equals(tag.address);
                }
            }
            // Storage is checked as well as local, so a tag that is stored but absent from the
            // passed array is not added twice.
            if (!known && storage.getTag(info.address) == null) {
                storage.addTag(newTag(context, info.address, info.type, info.color));
            }
        }
    }

    /** Stores a tag transferred to this user, unless it is stored already. */
    public static void handleTagMessage(Context context, String address, int type, int color) {
        // An existing tag is left exactly as stored. Its name, image and settings are never
        // overwritten by a repeated transfer message.
        TagStorage storage = new TagStorage(context);
        if (storage.getTag(address) == null) {
            storage.addTag(newTag(context, address, type, color));
        }
    }

    /** A tag the user did not set up on this phone: default name, bag picture and settings, alert Off. */
    private static TagInfo2 newTag(Context context, String address, int type, int color) {
        // The bag picture for type and colour is shrunk to at most 18000 bytes of pixel data, then
        // encoded as base64 PNG. A null at any step leaves image null.
        String image = encodeBitmap(compressBitmap(ResourceBitmapLoader.loadBagBitmap(type, color, context), 18000));
        // The argument after 100 is 1 only when an image was produced. sleepTime is read at call
        // time, so the new tag takes whatever value the static holds then.
        return new TagInfo2(address, "MyTag", image, null, true, 0, 100, image == null ? 0 : 1,
                type, 0, 0, 2, color, sleepTime, true);
    }

    /** Shows the list of tags the scan found in place of the current screen. */
    public static void showDeviceSelection(Activity activity, Fragment fragment) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .replace(R.id.your_placeholder, fragment)
                .commit();
    }

    /** The address lines at the position, joined by ", "; the coordinates when none is found. */
    public static String formatAddress(Double latitude, Double longitude, Context context) {
        try {
            // getFromLocation throws IOException when the geocoding service cannot be reached. A
            // null coordinate fails on unboxing inside the try. Both cases fall through to the
            // coordinate text.
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder text = new StringBuilder();
                // getMaxAddressLineIndex is -1 when the address has no lines, and then the loop
                // does not run. Lines "A" and "B" are joined to "A, B".
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (text.length() > 0) {
                        text.append(", ");
                    }
                    text.append(address.getAddressLine(i));
                }
                // Empty text means no line was found, and it falls through to the coordinate text.
                if (text.length() > 0) {
                    return text.toString();
                }
            }
        } catch (Exception e) {
        }
        // The Double values are concatenated with their default formatting, so 59.9 and 10.7 give
        // "59.9, 10.7".
        return latitude + ", " + longitude;
    }

    /**
     * The context is not used. Geocoder.isPresent reports whether the platform has a geocoder
     * backend, and formatAddress still returns coordinates without one.
     */
    public static boolean isGeocoderAvailable(Context context) {
        return Geocoder.isPresent();
    }
}
