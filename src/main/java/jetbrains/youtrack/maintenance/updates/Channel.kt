package jetbrains.youtrack.maintenance.updates

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

/**
 * One release channel of a product in the update feed; status names a ChannelStatus, ignoring case.
 */
@XmlRootElement(name = "channel")
@XmlType(name = "Channel")
@XmlAccessorType(XmlAccessType.FIELD)
public class Channel {
    @XmlAttribute(name = "status")
    var status : String? = null

    @XmlAttribute(name = "url")
    var url : String? = null

    @XmlElement(name = "build")
    var build : Build? = null
}
