package com.dorvario.vidinoti.enums

/**
 * The kinds of code the app reads: an event, a waypoint of an event, an event's demo user login
 * and an event account login.
 */
enum class DorvarioQRType {
    /**
     * The constants hold no data; reordering them changes their ordinal values.
     */
    EventQR,
    WayPointQR,
    EventDemoUserQR,
    EventAccountQR
}
