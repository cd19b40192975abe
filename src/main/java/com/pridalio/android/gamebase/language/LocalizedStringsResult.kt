/*
 * Wraps the outcome of a string load as a status, an optional exception and a container that is
 * never null. The success and failure factories take a ready container, while successFromRaw and
 * failureFromRaw go through the private raw-string constructor, which parses the JSON into a new
 * container.
 */
package com.pridalio.android.gamebase.language

/**
 * @brief Class representing the result of a loaded resource file.
 */
class LocalizedStringsResult private constructor(
    container: GamebaseLocalizedStringContainer?,
    val status: Status,
    val error: Exception? = null
) {

    /**
     * A null raw string skips parsing and leaves the container empty; text that cannot be parsed
     * also leaves it empty, with the given status kept.
     */
    private constructor(localizedStringsRaw: String?, status: Status, error: Exception? = null) : this(
        container = GamebaseLocalizedStringContainer().apply { localizedStringsRaw?.let { loadFromJson(it) } },
        status = status,
        error = error
    )

    val container: GamebaseLocalizedStringContainer = container ?: GamebaseLocalizedStringContainer()

    val isSuccess: Boolean get() = status == Status.SUCCESS

    /**
     * @brief Enum representing the status of the resource loading.
     */
    enum class Status {
        SUCCESS,
        FAIL
    }

    companion object {
        fun success(container: GamebaseLocalizedStringContainer): LocalizedStringsResult {
            return LocalizedStringsResult(container, Status.SUCCESS)
        }

        fun failure(
            container: GamebaseLocalizedStringContainer?,
            error: Exception? = null
        ): LocalizedStringsResult {
            return LocalizedStringsResult(container, Status.FAIL, error)
        }

        fun successFromRaw(localizedStringsRaw: String): LocalizedStringsResult {
            return LocalizedStringsResult(localizedStringsRaw, Status.SUCCESS)
        }

        fun failureFromRaw(localizedStringsRaw: String?, error: Exception? = null): LocalizedStringsResult {
            return LocalizedStringsResult(localizedStringsRaw, Status.FAIL, error)
        }

    }
}
