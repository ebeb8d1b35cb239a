// Stand-in for the host's REST framework JSON: an entity is written with "$type", "id" and every
// public property that is not @JsonIgnore; an entity its reader may not see is written as null, and
// left out of a list.
package jetbrains.gap.resource

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.databind.ser.std.StdSerializer
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import org.springframework.core.annotation.AnnotatedElementUtils
import org.springframework.util.ClassUtils
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KProperty1
import kotlin.reflect.KVisibility
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter

object Json {
    private val properties = ConcurrentHashMap<Class<*>, List<KProperty1<Any, *>>>()

    val mapper: ObjectMapper = ObjectMapper().disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET).registerKotlinModule().registerModule(SimpleModule().apply {
        addSerializer(Entity::class.java, EntitySerializer())
        addSerializer(Sequence::class.java, object : StdSerializer<Sequence<*>>(Sequence::class.java) {
            override fun serialize(value: Sequence<*>, gen: JsonGenerator, provider: SerializerProvider) =
                writeReadable(value.iterator(), gen, provider)
        })
        addSerializer(Collection::class.java, object : StdSerializer<Collection<*>>(Collection::class.java) {
            override fun serialize(value: Collection<*>, gen: JsonGenerator, provider: SerializerProvider) =
                writeReadable(value.iterator(), gen, provider)
        })
    })

    /** A list leaves out the entities its reader may not see. */
    private fun writeReadable(items: Iterator<*>, gen: JsonGenerator, provider: SerializerProvider) {
        gen.writeStartArray()
        items.forEach { if (it !is Entity || it.accessible()) provider.defaultSerializeValue(it, gen) }
        gen.writeEndArray()
    }

    @Suppress("UNCHECKED_CAST")
    fun restProperties(type: Class<*>): List<KProperty1<Any, *>> = properties.getOrPut(type) {
        type.kotlin.memberProperties.filter { p ->
            p.visibility == KVisibility.PUBLIC && p.name != "id" && p.findAnnotation<JsonIgnore>() == null &&
                    p.getter.findAnnotation<JsonIgnore>() == null && p.javaField?.getAnnotation(JsonIgnore::class.java) == null &&
                    p.javaGetter?.let { AnnotatedElementUtils.hasAnnotation(it, JsonIgnore::class.java) } != true
        }.sortedBy { it.name } as List<KProperty1<Any, *>>
    }

    private class EntitySerializer : StdSerializer<Entity>(Entity::class.java) {
        override fun serialize(value: Entity, gen: JsonGenerator, provider: SerializerProvider) {
            if (!value.accessible()) {
                gen.writeNull()
                return
            }
            val type = ClassUtils.getUserClass(value)
            gen.writeStartObject()
            gen.writeStringField("\$type", type.simpleName)
            gen.writeStringField("id", value.id)
            for (property in restProperties(type)) {
                gen.writeFieldName(property.name)
                provider.defaultSerializeValue(property.get(value), gen)
            }
            gen.writeEndObject()
        }
    }
}
