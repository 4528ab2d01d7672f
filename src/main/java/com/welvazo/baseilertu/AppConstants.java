/*
 * Holds fixed app identifiers, including the FileProvider authority that AddGroup uses for camera
 * capture files.
 */
package com.welvazo.baseilertu;

public class AppConstants {
    public static final String APP_ID = "PMILERTU";
    public static final String BUILD_VARIANT = "pm_ilertu";
    public static final String FILE_PROVIDER_AUTHORITY = "com.welvazo.pmilu.fileprovider";
}
