package net.allelio.android.util;

public class Constants {
    // The directory that will be used to store photos and pdf
    public static final String APP_FOLDER = "petition";

    // The filename that will be used to store gestures
    public static final String GESTURE_STORE = "petition_gestures";

    /**
     * Extensions include the leading dot so they can be appended directly to a base name.
     */
    public static final String FILE_TYPE_JPEG = ".jpg";
    public static final String FILE_TYPE_PDF = ".pdf";

    public static final String MIME_TYPE_PDF = "application/pdf";
}
