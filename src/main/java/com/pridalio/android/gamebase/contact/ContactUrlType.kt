/*
 * Enumerates the customer service types a configuration can name.
 */
package com.pridalio.android.gamebase.contact

/** The console's CS types, by their exact names; NONE and NOT_DEFINED stand for none and an unknown one. */
enum class ContactUrlType {
    NONE, NOT_DEFINED, CUSTOM, GAMEBASE, TOAST
}
