/*
 * Each constant describes one server request: the name that identifies it, the endpoint URL, a
 * string resource for its loading message, and optional flags for authentication, lazy sending and
 * an offline message. URLs are built by getRequestUrl from the application's server URL and game
 * type. Those are captured when each constant is constructed, so the cast there fails unless
 * DorvarioQuizApplication.appContext already holds the application object. Constants that do not
 * override a flag keep what UseCaseInterface provides. OfflineQueueHandler compares requestName
 * strings, so they act as identifiers beyond this enum.
 */
package com.dorvario.espotoquiz.client

import com.dorvario.client.interfaces.UseCaseInterface
import com.dorvario.espotoquiz.DorvarioQuizApplication
import com.dorvario.espotoquiz.R

enum class UseCase : UseCaseInterface {
    /**
     * Calling getRequestUrl inside a constant body works because the enum's own fields, baseUrl
     * and gameType, are initialized by the enum constructor before the body's property
     * initializers run.
     */
    LOGIN {
        override val requestName: String = "LOGIN"
        override val url: String = getRequestUrl("appuser/login")
        override val loadingMessage = R.string.usecase_load_message_appuser_login
    },
    QR_LOGIN {
        override val requestName: String = "QR_LOGIN"
        override val url: String = getRequestUrl("appuser/qrlogin")
        override val loadingMessage = R.string.usecase_load_message_appuser_login
    },
    REGISTER {
        override val requestName: String = "REGISTER"
        override val url: String = getRequestUrl("appuser/register")
        override val loadingMessage = R.string.usecase_load_message_appuser_register
    },
    /**
     * The only constant that overrides showOfflineMessage.
     */
    REQUESTPASSWORDRESET {
        override val requestName: String = "REQUESTPASSWORDRESET"
        override val url: String = getRequestUrl("appuser/requestpasswordreset")
        override val loadingMessage = R.string.usecase_load_message_appuser_requestpasswordreset
        override val showOfflineMessage = true
    },
    /**
     * From here on, most constants set needsAuthentication. The only ones below that leave it at
     * the interface value are GETOFFLINEFILES, GETBRANDINGFILES and GET_VIDEO_FILE.
     */
    GETUSER {
        override val requestName: String = "GETUSER"
        override val url: String = getRequestUrl("appuser/getplayer")
        override val needsAuthentication: Boolean = true
        override val loadingMessage = R.string.usecase_load_message_appuser_getplayer
    },
    TEAM_INFO {
        override val requestName: String = "TEAM_INFO"
        override val url: String = getRequestUrl("appuser/getplayerinfo")
        override val needsAuthentication: Boolean = true
        override val loadingMessage = R.string.usecase_load_message_appuser_getplayerinfo
    },
    GET_TEAM_PHOTO {
        override val requestName: String = "GET_TEAM_PHOTO"
        override val url: String = getRequestUrl("appfileupload/getteamfoto")
        override val needsAuthentication: Boolean = true
        override val loadingMessage = R.string.usecase_load_message_get_photo
    },
    UPLOAD_TEAM_PHOTO {
        override val requestName: String = "UPLOAD_TEAM_PHOTO"
        override val url: String = getRequestUrl("appfileupload/uploadteamfoto")
        override val needsAuthentication: Boolean = true
        override val loadingMessage = R.string.usecase_load_message_set_photo
    },
    UPDATEUSER {
        override val requestName: String = "UPDATEUSER"
        override val url: String = getRequestUrl("appuser/updateuser")
        override val needsAuthentication: Boolean = true
        override val loadingMessage = R.string.usecase_load_message_appuser_updateuser
    },
    READ_NEW_EVENT {
        override val requestName: String = "READ_NEW_EVENT"
        override val url: String = getRequestUrl("appuser/readnewevent")
        override val needsAuthentication: Boolean = true
        override val loadingMessage = R.string.usecase_load_message_read_new_event
    },
    PLAYER_EVENTS {
        override val requestName: String = "PLAYER_EVENTS"
        override val url: String = getRequestUrl("appevent/getplayerevents")
        override val needsAuthentication: Boolean = true
        override val loadingMessage = R.string.usecase_load_message_appevent_getplayerevents
    },
    /**
     * GET_EVENT and UPDATE_EVENT both post to appevent/checkinevent with the same loading message,
     * so only requestName tells them apart.
     */
    GET_EVENT {
        override val requestName: String = "GET_EVENT"
        override val url: String = getRequestUrl("appevent/checkinevent")
        override val needsAuthentication: Boolean = true
        override val loadingMessage = R.string.usecase_load_message_appevent_geteventfiles
    },
    UPDATE_EVENT {
        override val requestName: String = "UPDATE_EVENT"
        override val url: String = getRequestUrl("appevent/checkinevent")
        override val needsAuthentication: Boolean = true
        override val loadingMessage = R.string.usecase_load_message_appevent_geteventfiles
    },
    GETOFFLINEFILES {
        override val requestName: String = "GETOFFLINEFILES"
        override val url: String = getRequestUrl("appevent/getofflinedata")
        override val loadingMessage = R.string.usecase_load_message_appevent_geteventoffline
    },
    GETBRANDINGFILES {
        override val requestName: String = "GETBRANDINGFILES"
        override val url: String = getRequestUrl("appevent/getbranding")
        override val loadingMessage = R.string.usecase_load_message_appevent_geteventbranding
    },
    GET_ALL_WP {
        override val requestName: String = "GET_ALL_WP"
        override val url: String = getRequestUrl("appwaypoint/getallwaypoints")
        override val needsAuthentication: Boolean = true
        override val loadingMessage = R.string.usecase_load_message_appwaypoint_getallwaypoints
    },
    LOAD_HIGHSCORE {
        override val requestName: String = "LOAD_HIGHSCORE"
        override val url: String = getRequestUrl("apphighscore/getnewhighscore")
        override val needsAuthentication: Boolean = true
        override val loadingMessage = R.string.usecase_load_message_pteamsht
    },
    /**
     * Reuses TEAM_INFO's loading message, and SET_TEAM_EMAIL and SET_TEAM_PARTICIPANT reuse the
     * team-name message, so editing one of those resources changes the text shown for several
     * requests.
     */
    STATISTICS_INFO {
        override val requestName: String = "STATISTICS_INFO"
        override val url: String = getRequestUrl("appuser/getplayerstats")
        override val needsAuthentication: Boolean = true
        override val loadingMessage = R.string.usecase_load_message_appuser_getplayerinfo
    },
    /**
     * lazySending is set to true here and on SET_TEAM_EMAIL, SET_TEAM_PARTICIPANT, CHECKIN_WP,
     * SOLVE_WP, UPLOAD_IMAGE and UPLOAD_VIDEO; no other constant overrides it.
     */
    SET_TEAM_NAME {
        override val requestName: String = "SET_TEAM_NAME"
        override val url: String = getRequestUrl("appuser/setteamname")
        override val needsAuthentication: Boolean = true
        override val lazySending: Boolean = true
        override val loadingMessage = R.string.usecase_load_message_set_team_name
    },
    SET_TEAM_EMAIL {
        override val requestName: String = "SET_TEAM_EMAIL"
        override val url: String = getRequestUrl("appuser/setteammail")
        override val needsAuthentication: Boolean = true
        override val lazySending: Boolean = true
        override val loadingMessage = R.string.usecase_load_message_set_team_name
    },
    SET_TEAM_PARTICIPANT {
        override val requestName: String = "SET_TEAM_PARTICIPANT"
        override val url: String = getRequestUrl("appuser/createparticipants")
        override val needsAuthentication: Boolean = true
        override val lazySending: Boolean = true
        override val loadingMessage = R.string.usecase_load_message_set_team_name
    },
    CHECKIN_WP {
        override val requestName: String = "CHECKIN_WP"
        override val url: String = getRequestUrl("appwaypoint/checkin")
        override val needsAuthentication: Boolean = true
        override val lazySending: Boolean = true
        override val loadingMessage = R.string.usecase_load_message_chkwp
    },
    /**
     * Same endpoint as CHECKIN_WP; apart from requestName, the only difference is that lazySending
     * is not overridden here.
     */
    CHECKIN_WP_FORCE {
        override val requestName: String = "CHECKIN_WP_FORCE"
        override val url: String = getRequestUrl("appwaypoint/checkin")
        override val needsAuthentication: Boolean = true
        override val loadingMessage = R.string.usecase_load_message_chkwp
    },
    /**
     * OfflineQueueHandler.onWorkerSuccess matches this requestName and SOLVE_WP_FORCE's to send a
     * solution notification, so renaming either string stops that notification.
     */
    SOLVE_WP {
        override val requestName: String = "SOLVE_WP"
        override val url: String = getRequestUrl("appwaypoint/solve")
        override val needsAuthentication: Boolean = true
        override val lazySending: Boolean = true
        override val loadingMessage = R.string.usecase_load_message_lsg
    },
    /**
     * Pairs with SOLVE_WP the way CHECKIN_WP_FORCE pairs with CHECKIN_WP: same endpoint, with no
     * lazySending override.
     */
    SOLVE_WP_FORCE {
        override val requestName: String = "SOLVE_WP_FORCE"
        override val url: String = getRequestUrl("appwaypoint/solve")
        override val needsAuthentication: Boolean = true
        override val loadingMessage = R.string.usecase_load_message_lsg
    },
    UPLOAD_IMAGE {
        override val requestName: String = "UPLOAD_IMAGE"
        override val url: String = getRequestUrl("appfileupload/upload")
        override val needsAuthentication: Boolean = true
        override val lazySending: Boolean = true
        override val loadingMessage = R.string.usecase_load_message_upload_image
    },
    UPLOAD_VIDEO {
        override val requestName: String = "UPLOAD_VIDEO"
        override val url: String = getRequestUrl("appfileupload/uploadvideo")
        override val needsAuthentication: Boolean = true
        override val lazySending: Boolean = true
        override val loadingMessage = R.string.usecase_load_message_upload_video
    },
    /**
     * Not built with getRequestUrl: its url is the empty string and its loadingMessage is 0 rather
     * than a reference into R.
     */
    GET_VIDEO_FILE {
        override val requestName: String = "GET_VIDEO_FILE";
        override val url: String = ""
        override val loadingMessage = 0
    };

    /**
     * Read from the application object once per constant when UseCase is first initialized. A
     * later change to serverUrl does not alter URLs already built.
     */
    private var baseUrl : String = (DorvarioQuizApplication.appContext as DorvarioQuizApplication).serverUrl
    /**
     * Appended after the path, so every built URL ends in the game-type segment followed by a
     * slash.
     */
    private val gameType = "/gametype/" + DorvarioQuizApplication.APP_GAMETYPE + "/"

    /**
     * Concatenates without adding separators, so the slash between server URL and path has to come
     * from serverUrl itself. For example, serverUrl "S/", path "appwaypoint/solve" and
     * APP_GAMETYPE "G" give "S/appwaypoint/solve/gametype/G/".
     */
    fun getRequestUrl(path: String): String {
        return baseUrl + path + gameType
    }
}
