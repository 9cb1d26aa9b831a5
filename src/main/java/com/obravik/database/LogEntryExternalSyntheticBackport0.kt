/*
 * Declares an empty public class in the database package.
 */
package com.obravik.database

public class LogEntryExternalSyntheticBackport0 {
}
