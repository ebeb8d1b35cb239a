// Stand-in for the host's REST framework request bodies: a body arrives as a POJO (its JSON map)
// and adapt() turns it into a detached instance of an entity class that answers the posted values.
package jetbrains.gap.resource.pojo

import com.fasterxml.jackson.core.JsonProcessingException
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Json
import org.springframework.cglib.proxy.Enhancer
import org.springframework.cglib.proxy.MethodInterceptor
import java.lang.reflect.Modifier
import javax.ws.rs.BadRequestException
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.KType
import kotlin.reflect.full.isSubclassOf
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.javaType

/** A request body as its JSON map; every detached instance adaptMap makes of an open class is one too. */
interface POJO {
    val map: Map<String, Any?>
}

/** The body read for a plain Entity parameter. */
class MapEntity(override val map: Map<String, Any?>) : Entity(), POJO {
    override val id: String get() = map["id"]?.toString() ?: ""
}

@Suppress("FunctionName")
fun POJO(map: Map<String, Any?>): Entity = MapEntity(map)

fun <T : Entity> adapt(pojo: POJO, clazz: Class<T>): T = pojo.map.adaptMap(clazz)

/**
 * A detached instance of the class holding the map as its posted values. Open getters of an open
 * class are overridden to answer the posted value, so computed properties read as posted too.
 */
fun <T : Entity> Map<String, Any?>.adaptMap(clazz: Class<T>): T {
    val getters = clazz.kotlin.memberProperties.mapNotNull { p -> p.javaGetter?.let { it.name to p } }.toMap()
    val instance = if (Modifier.isFinal(clazz.modifiers)) {
        clazz.getDeclaredConstructor().newInstance()
    } else {
        val enhancer = Enhancer()
        enhancer.setSuperclass(clazz)
        enhancer.setInterfaces(arrayOf(POJO::class.java))
        enhancer.setCallback(MethodInterceptor { obj, method, args, proxy ->
            if (method.declaringClass == POJO::class.java) return@MethodInterceptor (obj as Entity).posted
            val property = if (args.isEmpty()) getters[method.name] else null
            if (property != null && (obj as Entity).provides(property)) postedValue(obj, property) else proxy.invokeSuper(obj, args)
        })
        clazz.cast(enhancer.create())
    }
    instance.posted = this
    return instance
}

/** The posted value of a property, converted to the property's type. */
fun postedValue(entity: Entity, property: KProperty<*>): Any? = posted { convert(entity.posted?.get(property.name), property.returnType) }

/** Reads what the client posted: a body that is not JSON, or a value of the wrong shape or kind, answers 400. */
fun <T> posted(read: () -> T): T = try {
    read()
} catch (e: Exception) {
    throw if (e is JsonProcessingException || e is ClassCastException || e is IllegalArgumentException) BadRequestException(e.message, e) else e
}

@Suppress("UNCHECKED_CAST")
private fun convert(value: Any?, type: KType): Any? {
    if (value == null) return null
    val cls = type.classifier as? KClass<*> ?: return value
    return when {
        cls.isSubclassOf(Entity::class) -> (value as Map<String, Any?>).adaptMap(cls.java as Class<Entity>)
        cls.isSubclassOf(Iterable::class) && type.arguments.firstOrNull()?.type?.classifier.let { it is KClass<*> && it.isSubclassOf(Entity::class) } ->
            (value as Iterable<Any?>).map { convert(it, type.arguments[0].type!!) }
        else -> Json.mapper.convertValue<Any?>(value, Json.mapper.typeFactory.constructType(type.javaType))
    }
}
