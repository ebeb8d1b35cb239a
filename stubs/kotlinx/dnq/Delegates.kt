// Stand-in for the ORM's property and link delegates: values and links live on the store entity
// under the Kotlin property name.
package kotlinx.dnq

import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class XdProperty<T>(private val required: Boolean, private val read: (Comparable<*>?) -> T) : ReadWriteProperty<XdEntity, T> {
    operator fun provideDelegate(thisRef: XdEntity, property: KProperty<*>): XdProperty<T> {
        if (required) XdModel.requireProperty(thisRef, property.name)
        return this
    }

    override fun getValue(thisRef: XdEntity, property: KProperty<*>): T = read(thisRef.entity.getProperty(property.name))

    override fun setValue(thisRef: XdEntity, property: KProperty<*>, value: T) {
        when (value) {
            null -> thisRef.entity.deleteProperty(property.name)
            is Int -> thisRef.entity.setProperty(property.name, value.toLong())
            else -> thisRef.entity.setProperty(property.name, value as Comparable<*>)
        }
    }
}

fun xdStringProp() = XdProperty(false) { it as String? }
fun xdRequiredStringProp() = XdProperty(true) { (it as String?) ?: "" }
fun xdBooleanProp() = XdProperty(false) { (it as Boolean?) ?: false }
fun xdIntProp() = XdProperty(false) { (it as Number?)?.toInt() ?: 0 }
fun xdLongProp() = XdProperty(false) { (it as Number?)?.toLong() ?: 0L }
fun xdNullableLongProp() = XdProperty(false) { (it as Number?)?.toLong() }
fun xdRequiredLongProp() = XdProperty(true) { (it as Number?)?.toLong() ?: 0L }

class XdToOneLink<T : XdEntity?>(private val required: Boolean, private val onTargetDelete: OnDeletePolicy) :
    ReadWriteProperty<XdEntity, T> {
    operator fun provideDelegate(thisRef: XdEntity, property: KProperty<*>): XdToOneLink<T> {
        if (required) XdModel.requireProperty(thisRef, property.name)
        XdModel.linkPolicy(thisRef, property.name, onTargetDelete)
        return this
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: XdEntity, property: KProperty<*>): T =
        thisRef.entity.getLink(property.name)?.let { XdModel.toXd(it) } as T

    override fun setValue(thisRef: XdEntity, property: KProperty<*>, value: T) =
        thisRef.entity.setLink(property.name, value?.entity)
}

class XdToManyLink<T : XdEntity>(private val onTargetDelete: OnDeletePolicy) {
    operator fun provideDelegate(thisRef: XdEntity, property: KProperty<*>): XdToManyLink<T> {
        XdModel.linkPolicy(thisRef, property.name, onTargetDelete)
        return this
    }

    operator fun getValue(thisRef: XdEntity, property: KProperty<*>): XdMutableQuery<T> =
        XdMutableQuery(thisRef.entity, property.name)
}

/**
 * In this stub the type argument of xdLink0_1 is ignored, and so is the one of xdLink1 and
 * xdLink0_N below: a linked entity is wrapped by XdModel.toXd from the store entity alone. In
 * Xodus-DNQ the given type is the link's target type and is used to wrap what the link returns.
 */
@Suppress("UNUSED_PARAMETER")
fun <T : XdEntity> xdLink0_1(type: XdEntityType<T>, onTargetDelete: OnDeletePolicy = OnDeletePolicy.CLEAR) =
    XdToOneLink<T?>(false, onTargetDelete)

@Suppress("UNUSED_PARAMETER")
fun <T : XdEntity> xdLink1(type: XdEntityType<T>, onTargetDelete: OnDeletePolicy = OnDeletePolicy.FAIL) =
    XdToOneLink<T>(true, onTargetDelete)

@Suppress("UNUSED_PARAMETER")
fun <T : XdEntity> xdLink0_N(type: XdEntityType<T>, onTargetDelete: OnDeletePolicy = OnDeletePolicy.CLEAR) =
    XdToManyLink<T>(onTargetDelete)
