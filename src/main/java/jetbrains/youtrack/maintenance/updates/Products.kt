/*
 * Root element of the update feed, read whole by one GET in UpdateRest. It keeps the product
 * elements in document order, and the first one with a matching code is used.
 */
package jetbrains.youtrack.maintenance.updates

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

@XmlRootElement(name = "products")
@XmlType(name = "Products")
@XmlAccessorType(XmlAccessType.FIELD)
public class Products {
    @XmlElement(name = "product")
    var product : MutableList<Product> = arrayListOf()
}
