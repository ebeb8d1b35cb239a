package jetbrains.youtrack.maintenance.sitemap

import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.ISODateTimeFormat

/**
 * Prints lastmod values in the W3C date-time form the sitemap protocol asks for, in UTC
 * (for example 2024-05-01T12:30:00Z).
 */
internal val formater: DateTimeFormatter = ISODateTimeFormat.dateTimeNoMillis().withZoneUTC()
