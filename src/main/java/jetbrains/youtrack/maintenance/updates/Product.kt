/*
 * Describes one product in the update feed as JAXB-mapped XML: a name attribute, repeated code
 * elements and the channels that offer builds. The defaults come from the running application.
 */
package jetbrains.youtrack.maintenance.updates

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.youtrack.core.configuration.centralManager

@XmlRootElement(name = "product")
@XmlType(name = "Product")
@XmlAccessorType(XmlAccessType.FIELD)
public class Product {
    @XmlAttribute(name = "name")
    var name : String = centralManager.applicationName

    /**
     * UpdateRest.getProduct compares each code without regard to case, and any one match selects
     * this product.
     */
    @XmlElement(name = "code")
    var code : List<String> = arrayListOf("JT")

    @XmlElement(name = "channel")
    var channel : MutableList<Channel> = arrayListOf()

}
