package net.allelio.adroid.petition;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Defines a contract between the Petition content provider and its clients. A contract defines the
 * information that a client needs to access the provider as one or more data tables. A contract
 * is a public, non-extendable (final) class that contains constants defining column names, contents
 * types and uris.
 */
public final class PetitionModel {
    /**
     * Authority for this content provider. It must be unique on the system that run <br>
     * this application. <br>
     */
    public static final String AUTHORITY = "net.allelio.android.petition.PetitionModel";

    /**
     * This prevent anyone for instantiating this class, because it is declared private
     */
    private PetitionModel() {}

    /*
     * URI definitions
     */

    /**
     * Scheme part for the Content URI: <br>
     * content://<br>
     */
    private static final String SCHEME = "content://";
    /**
     * the table for storing the petition input by the user
     */
    private static final String PATH_TABLE_PETITION = "/petition";
    /**
     * the table for storing the configuration of the application
     */
    private static final String PATH_TABLE_CONFIG = "/config";

    /**
     * base paths to which the unique ID of a row is appended
     */
    private static final String PATH_PETITION_ID = "/petition/petitions/";
    private static final String PATH_CONFIG_ID = "/config/configs/";

    /**
     * The path  for the petition table
     */
    private static final String PATH_PETITIONS = "/petition/petitions";
    /**
     * The path for the Configuration  table
     */
    private static final String PATH_CONFIGS = "/config/configs";

    /**
     * Table names, URIs, MIME types and column names of the petition and configuration tables.
     */
    public static final class Petition implements BaseColumns {
        /**
         * Prevent from instantiating the Petition class
         */
        private Petition() {}

        public static final String TABLE_NAME_PETITION = "petition";
        public static final String TABLE_NAME_CONFIG = "config";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_PETITIONS);
        public static final Uri CONTENT_CONFIG_URI = Uri.parse(SCHEME + AUTHORITY + PATH_CONFIGS);

        /**
         * The content Uri base for petition table. <br>
         * The petition id is appended to it.
         * 
         * @hide
         */
        public static final Uri PETITION_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY
                + PATH_PETITION_ID);
        /**
         * The content Uri base for config . The config id is appended to it.
         * 
         * @hide
         */
        public static final Uri CONFIG_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_CONFIG_ID);

        /**
         * Position of the row id segment in the path of an id URI.
         * 
         * @hide
         */
        public static final int PETITION_ID_PATH_POSITION = 2;
        public static final int CONFIG_ID_PATH_POSITION = 2;

        /**
         * The content Uri pattern for a single row of petition table
         * 
         * @hide
         */
        public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY
                + PATH_PETITION_ID + "#");
        /**
         * The content Uri pattern for a single row of configuration table
         * 
         * @hide
         */
        public static final Uri CONTENT_CONFIG_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY
                + PATH_CONFIG_ID + "#");

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of petitions.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.petition";
        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single petition.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.petition";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "created DESC";

        /*
         * Column definitions Column use by both petition table and configuration table
         */
        /**
         * Column name for the creation timestamp. the creation date display order is descending
         * <P>
         * Type: INTEGER (long from System.currentTimeMillis()
         * </P>
         */
        public static final String COLUMN_NAME_CREATE_DATE = "created";
        /**
         * Column name for the creation timestamp. the creation date display order is descending
         * <P>
         * Type: INTEGER (long from System.currentTimeMillis()
         * </P>
         */
        public static final String COLUMN_NAME_CONFIG_CREATE_DATE = "created";

        /*
         * Column specific to the petition database
         */
        /**
         * Column name for the full_name of the person that signed to the petition <P>
         * Type: TEXT
         * </P>
         */
        public static final String COLUMN_NAME_FULL_NAME = "full_name";

        /**
         * Column name for the phone of the person that signed to the petition <P>
         * Type: TEXT
         * </P>
         */
        public static final String COLUMN_NAME_PHONE = "phone";

        /**
         * Column name for the email of the person that signed to the petition <P>
         * Type: TEXT
         * </P>
         */
        public static final String COLUMN_NAME_EMAIL = "email";

        /**
         * Column name for the adress of the person that signed to the petition <P>
         * Type: TEXT
         * </P>
         */
        public static final String COLUMN_NAME_ADRESS = "address";

        /**
         * Column name for the signature of the person that signed to the petition. (a signature is
         * built using the Gesture API and stored into the gesture store db indexed by this
         * signature_id. <P>
         * Type: TEXT
         * </P>
         */
        public static final String COLUMN_NAME_SIGNATURE_ID = "signature_id";

        /*
         * Column specific to the configuration database
         */
        /*
         * Column name for the from email address <P> Type: TEXT
         * </P>
         */
        public static final String COLUMN_NAME_CONFIG_FROM_EMAIL = "from_email";

        /*
         * Column name for the to email address <P> Type: TEXT </P>
         */
        public static final String COLUMN_NAME_CONFIG_TO_EMAIL = "to_email";

        /*
         * Column name the password given to admin to edit the configuration using admin activity
         * <P> Type: TEXT </P>
         */
        public static final String COLUMN_NAME_CONFIG_PASSWORD = "password";

        /*
         * Column name for the front text
         * <P> Type: TEXT </P>
         */
        public static final String COLUMN_NAME_CONFIG_FRONT_TEXT = "front_text";

    }
}
