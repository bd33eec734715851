/*
 * Lists the ways a position can be checked in, each with a fixed integer id. The nested ObjectBox
 * converter stores a type as its id and maps it back through getTypeByInt, passing null through
 * unchanged in both directions.
 */
package com.dorvario.espotoquiz.enums

import io.objectbox.converter.PropertyConverter

/**
 * Describes the method for validating a position
 */
enum class CheckInType(val id: Int) {
    withGPS(0),
    withoutGPS(1),
    withQR(2),
    withIBeacon(3),
    withAR(4),
    withPassword(5);

    class CheckInTypeConverter : PropertyConverter<CheckInType?, Int?> {
        /**
         * A stored id outside 0..5 makes getTypeByInt throw UnsupportedOperationException, so
         * loading such a row fails and does not yield null.
         */
        override fun convertToEntityProperty(databaseValue: Int?): CheckInType? {
            return if (databaseValue == null) {
                null
            } else getTypeByInt(databaseValue)
        }

        override fun convertToDatabaseValue(entityProperty: CheckInType?): Int? {
            return if (entityProperty == null) {
                null
            } else entityProperty.id
        }

    }

    companion object {
        /**
         * Returns the type for a given control variable
         *
         * @param type Int - the integer representation of the type
         */
        @Throws(UnsupportedOperationException::class)
        fun getTypeByInt(type: Int): CheckInType {
            // The lookup matches explicit ids, not ordinals, so each branch must agree with the id
            // given in the constructor above. For example, 3 maps to withIBeacon.
            return when (type) {
                0 -> {
                    withGPS
                }
                1 -> {
                    withoutGPS
                }
                2 -> {
                    withQR
                }
                3 -> {
                    withIBeacon
                }
                4 -> {
                    withAR
                }
                5 -> {
                    withPassword
                }
                else -> throw UnsupportedOperationException("Dieser CheckInType ist nicht erlaubt")
            }
        }
    }
}
