package ws.e2m.main.util;

import android.content.Context;

import java.io.File;

public class UtilClass {
    /** The server's empty date. */
    public static final String BLANK_DATE = "0001-01-01T00:00:00";

    private static UtilClass instance;

    public static synchronized UtilClass getInstance() {
        if (instance == null) {
            instance = new UtilClass();
        }
        return instance;
    }

    /** True for null, white space, and the text "null" that org.json's optString gives for a JSON null. */
    public static boolean isNullOrBlank(String value) {
        return value == null || value.trim().isEmpty() || value.trim().equals("null");
    }

    /** "3,5," becomes "3,5". */
    public static String removeCommaAtEnd(String value) {
        return value.trim().replaceAll(",+$", "");
    }

    public String setMenuGroupIconsDirPath(Context context) {
        return makeDir(new File(context.getFilesDir(), "MenuGroupIcons"));
    }

    /** One folder per event. */
    public String setSessionIconsDirPath(String eventId, Context context) {
        return makeDir(new File(new File(context.getFilesDir(), "SessionIcons"), eventId));
    }

    private static String makeDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
