package sedi.android.net

/**
 * Класс для хранения типов геокодеров
 */
enum class GeoCoderType(val type: String)
{
    /**
     * Each constant's type string is identical to its name, e.g. Google carries "Google".
     */
    OSRM("OSRM"),
    Google("Google"),
    Yandex("Yandex")
}
