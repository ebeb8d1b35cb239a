/*
 * Maps one build entry of the update feed through JAXB, with version and date as XML attributes
 * and message as a child element. It also decides whether that build is later than the running
 * application. JAXB needs the empty constructor when reading XML. The one-argument constructor
 * fills in the current time and a localized availability message.
 */
package jetbrains.youtrack.maintenance.updates

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.youtrack.core.comparators.Version
import jetbrains.youtrack.core.configuration.centralManager
import jetbrains.youtrack.core.l10n.localizer

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

@XmlRootElement(name = "build")
@XmlType(name = "Build")
@XmlAccessorType(XmlAccessType.FIELD)
public class Build {

    @XmlAttribute(name = "version")
    var version : String? = null

    @XmlAttribute(name = "date")
    var date : String? = null

    @XmlElement(name = "message")
    var message : String? = null

    constructor() {
    }

    constructor(minorVersion: String?) {
        version = minorVersion;
        // Stamps the current moment in the JVM default zone. Joda's full date-time style then
        // formats it, so the text also follows the default locale.
        val dateTime = DateTime(System.currentTimeMillis(), DateTimeZone.getDefault())
        date = DateTimeFormat.fullDateTime().print(dateTime)
        message = localizer.localizedMsg("Build.{0}_{1}_is_available", centralManager.applicationName, centralManager.applicationVersion);
    }

    /**
     * Returns false for a null or empty version. Otherwise it compares that version with
     * "version.build" of the running application (for example version 2.1 and build 400 give
     * "2.1.400") and returns true only when Version orders the feed value after it.
     */
    fun isNewer(): Boolean {
        if (version.isNullOrEmpty()) return false;
        return Version.fromString(version!!).compareTo(Version.fromString("${centralManager.applicationVersion}.${centralManager.applicationBuild}")) > 0
    }
}
