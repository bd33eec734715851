/*
 * Collects shared fixed values: durations in milliseconds built up from ONE_SECOND, storage paths
 * and file-name format strings, image and video limits, default status ids, and text sizes,
 * margins and name lengths with separate phone and tablet variants. The private constructor keeps
 * the class a holder of static fields only.
 */
package com.dorvario.espotoquiz;

import java.io.File;

public final class Constants {
    private Constants() {
        // class should not be instantiate
    }

    //Time values
    public static final int ONE_SECOND = 1000;
    /**
     * Every value up to TEN_MINUTES is an int count of milliseconds, so VIBRATION_OPCALL_LIMIT is
     * 1000 and FIVE_MINUTES is 300,000.
     */
    public static final int VIBRATION_OPCALL_LIMIT = 1*ONE_SECOND;
    public static final int THREE_SECONDS = 3*ONE_SECOND;
    public static final int ONE_MINUTE = 60*ONE_SECOND;
    public static final int FIVE_MINUTES = 5*ONE_MINUTE;
    public static final int TEN_MINUTES = 10*ONE_MINUTE;

    /**
     * ONE_HOUR is 3,600,000; the product is computed in int and only then widened to long, which
     * works because it stays far below Integer.MAX_VALUE.
     */
    public static final long ONE_HOUR = 60 * ONE_MINUTE;
    /**
     * From here the arithmetic is long because ONE_HOUR is long: ONE_DAY is 86,400,000 and
     * ONE_YEAR is 31,536,000,000, which would not fit in an int.
     */
    public static final long ONE_DAY = 24 * ONE_HOUR;
    public static final long ONE_WEEK = 7 * ONE_DAY;
    /**
     * A year is a flat 365 days; leap days are not counted.
     */
    public static final long ONE_YEAR = 365 * ONE_DAY;

    public static final int PRIVACY_POLICY_CURRENT = 2;

    public static final int DEMO_DIALOG_DELAY = FIVE_MINUTES;

    public static final int GAMELOGS_MAX_TRIES              = 1;
    /**
     * The delimiter is a line feed followed by a carriage return, in that order.
     */
    public static final String GAMELOGS_SOLUTION_DELIMITER  = "\n\r";  //delimiter for solution to be send to server
    public static final String NEWLINE = "\n";

    public static final String TIMEDATE_FORMAT          = "yyyy-MM-dd HH:mm:ss"; //time_date format
    /**
     * File.separator is '/' on Android, so PATH_RAETSEL becomes /teamgeist/picture/raetsel/, with
     * a separator at both ends.
     */
    public static final String PATH_DEFAULT             = File.separator + "teamgeist" + File.separator;
    private static final String PATH_DEFAULT_PIC        = Constants.PATH_DEFAULT +"picture" + File.separator;
    public static final String PATH_RAETSEL             = Constants.PATH_DEFAULT_PIC + "raetsel" + File.separator;
    public static final String PATH_BRANDING            = Constants.PATH_DEFAULT_PIC + "branding" + File.separator;
    /**
     * Filled with String.format and an event id; an id of 7 gives /quizapp/event_7/.
     */
    public static final String PATH_FORMAT              = File.separator + "quizapp" + File.separator + "event_%s" + File.separator;
    public static final int MIN_TEST_DIALOG_TIME = FIVE_MINUTES;

    public static final int ADD_DELAY_TIME = 2*1000;
    public static final int MAX_DELAY_TIME = 30*1000;
    public static final int MIN_DELAY_TIME = 500;

    //operation call constants
    public static final int VIBRATION_BUTTON        = 50;       //vibration in ms
    public static final int VIBRATION_OPCALL        = 200;

    //Constants for pics and videos
    public static final int VIDEO_LIMIT_SEC         = 15;               //video length limit in sec
    public static final String FILE_TEAM_PHOTO_FORMAT      = "team_photo_e_%s_p_%s.jpg";
    /**
     * The last placeholder is %d, so it needs an integer: ("4", "12", 3) gives
     * event_4_player_12_3.jpg, and a non-integer argument throws IllegalFormatConversionException.
     */
    public static final String FILE_PHOTO_FORMAT       = "event_%s_player_%s_%d.jpg";
    public static final String FILE_VIDEO_FORMAT       = "event_%s_player_%s_%d.mp4";

    //Video file Settings
    public static final int VIDEO_QUALITY = 1; //1=high quality, 0 low quality

    //Picture scale settings
    public static final int JPEG_QUALITY = 100;
    public static final float MAXIMAGEWIDTH = 2048f;
    public static final float MAXIMAGEHEIGHT = 2048f;
    /**
     * Half the maximum in each dimension, which is 1024.
     */
    public static final float MINIMAGEWIDTH = MAXIMAGEWIDTH/2f;
    public static final float MINIMAGEHEIGHT = MAXIMAGEHEIGHT/2f;

    //Default status Ids
    public static final int STATUS_ID_CREATING          = 1;
    public static final int STATUS_ID_TESTING           = 2;
    public static final int STATUS_ID_LIVE              = 3;
    /**
     * The default status is the live status, id 3.
     */
    public static final int STATUS_ID_DEFAULT           = STATUS_ID_LIVE;

    public static final Integer MAX_RETRY_FAILED_TRANSFER = 5;

    public static final int WEBVIEW_TEXT_COUNT_FOR_BIGGER = 100;
    public static final int WEBVIEW_TEXTSIZE = 22;
    public static final int WEBVIEW_TEXTSIZE_TABLET = 32;

    //Constants for statistic layout
    public static final int STATISTIC_MARGIN_RIGHT = 5;
    public static final int STATISTIC_MARGIN_RIGHT_TABLET = 10;

    public static final int STATISTIC_SPACE_TOP = 15;
    public static final int STATISTIC_SPACE_TOP_TABLET = 8;

    public static final int STATISTIC_NAME_LENGTH = 16;
    public static final int STATISTIC_NAME_LENGTH_TABLET = 21;

    public static final int STATISTIC_ITEM_NAME_LENGTH = 18;
    public static final int STATISTIC_ITEM_NAME_LENGTH_TABLET = 30;

    public static final int STATISTIC_BAR_TEXTSIZE = 12;
    public static final int STATISTIC_BAR_TEXTSIZE_TABLET = 16;

    public static final int STATISTIC_TEXTSIZE = 16;
    public static final int STATISTIC_TEXTSIZE_TABLET = 26;
}
