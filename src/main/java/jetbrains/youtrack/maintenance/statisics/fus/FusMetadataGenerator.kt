/*
 * Builds a JSON description of usage-statistics groups, their events and each field's validation
 * rule, and writes it to a file at application start when a configuration parameter gives a path.
 * State providers, whether injected directly or produced by factories, become state groups, and
 * statistics providers become counter groups. FusMetadata merges groups with the same id and type,
 * and FusGroup skips duplicate events. Everything is sorted before Jackson serializes it.
 */
package jetbrains.youtrack.maintenance.statisics.fus

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.File
import java.io.IOException
import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.statistics.StateProvider
import jetbrains.charisma.statistics.StateProviderFactory
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.api.statistics.StatisticsProvider
import jetbrains.youtrack.core.transactionalReadonly
import jetbrains.youtrack.core.annotations.LocalScoped
import mu.KLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
@LocalScoped
class FusMetadataGenerator : AppLifecycleListener {
    companion object : KLogging() {
        private const val DUMP_METADATA_OPTION = "jetbrains.youtrack.fus.metadata.file.location"

        /**
         * Read from configuration on each access; null means no metadata file is generated.
         */
        val metadataFilePath: String? get() = ConfigurationParameter.getParameter(DUMP_METADATA_OPTION)
    }

    @Autowired
    private lateinit var stateProviders: Collection<StateProvider>

    /**
     * Optional injection, so it stays empty when no StatisticsProvider beans exist.
     */
    @Autowired(required = false)
    private var counterProviders: Collection<StatisticsProvider> = emptyList()

    @Autowired
    private lateinit var providerFactories: Collection<StateProviderFactory>

    override fun start() {
        metadataFilePath?.let {
            writeSchemaFile(it, generateJSON())
        }
    }

    // Builds the FUS metadata JSON from state and counter providers, sorted by group id and event name
    fun generateJSON(): String {
        val fusMetadata = FusMetadata()
        val factoredProviders = providerFactories.flatMap { it.providers }
        (stateProviders + factoredProviders).filter { it.sendToFus }.forEach { provider ->
            val fusGroup = FusGroup(provider.category, FusGroupType.STATE)
            val fields = mutableListOf<FusEventField>()
            transactionalReadonly {
                provider.intParams.forEach { e ->
                    fields.add(FusEventField(e.key, listOf("{regexp#integer}")))
                }
                provider.boolParams.forEach { e ->
                    fields.add(FusEventField(e.key, listOf("{enum#boolean}")))
                }
                // String and list parameters take their rule from the second element of the pair,
                // wrapped in braces: a second element "util#x" yields "{util#x}".
                provider.stringParams.forEach { e ->
                    fields.add(FusEventField(e.key, listOf("{${e.value.second}}")))
                }
                provider.listParams.forEach { e ->
                    fields.add(FusEventField(e.key, listOf("{${e.value.second}}"), "ARRAY"))
                }
            }
            fusGroup.registerEvent(
                FusEvent(provider.featureName, fields.sortedBy { it.path })
            )
            fusMetadata.registerGroup(fusGroup)
        }
        counterProviders.forEach { provider ->
            val fusGroupName = provider.category
            // Each specification pair gives the field path and its rule value as is, with no
            // braces added.
            val fields  = provider.eventFieldsSpecification.map { (eventName, fieldName) ->
                FusEventField(eventName, listOf(fieldName))
            }
            fusMetadata.registerGroup(
                FusGroup(fusGroupName, FusGroupType.COUNTER).registerEvent(
                    FusEvent(provider.featureName, fields.sortedBy { it.path })
                )
            )
        }
        // NON_NULL omits shouldBeAnonymized whenever it is null, so that key only appears with the
        // value true.
        return ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .writerWithDefaultPrettyPrinter().writeValueAsString(
                fusMetadata.apply {
                    // Sorting runs after all merging, ordering groups by id and each group's
                    // events by name.
                    scheme.sortBy { it.id }
                    scheme.forEach { it.schema.sortBy { event -> event.event } }
                }
            )
    }

    fun writeSchemaFile(filePath: String, content: String) {
        try {
            File(filePath).apply {
                // If the file already exists, createNewFile returns false without failing and
                // writeText overwrites it; a missing parent directory raises IOException, which is
                // logged and rethrown.
                createNewFile()
                writeText(content)
                logger.info { "FUS metadata file was saved to $absolutePath" }
            }
        } catch (e: IOException) {
            logger.error { "Can't save FUS metadata file to $filePath" }
            throw e
        }
    }

    data class FusEvent(val event: String, val fields: List<FusEventField>)

    data class FusEventField(
        val path: String,
        val value: List<String>,
        val dataType: String = "PRIMITIVE", // or ARRAY
        val shouldBeAnonymized: Boolean? = if (value == listOf("{regexp#hash}")) true else null
    )

    class FusGroup(id: String, groupType: FusGroupType) {
        val id: String = id
        val version: Int = FusAnalyticsService.FUS_GROUP_VERSION
        val type: String = groupType.typeName
        val schema: MutableList<FusEvent> = mutableListOf()

        /**
         * Adds the event unless one with the same name and equal fields exists; the same name with
         * different fields adds a second entry. Returns this so calls can be chained.
         */
        fun registerEvent(fusEvent: FusEvent): FusGroup {
            val event = getEvent(fusEvent.event)
            if (event == null || event.fields != fusEvent.fields) {
                schema.add(fusEvent)
            }
            return this
        }

        fun getEvent(eventName: String): FusEvent? = schema.firstOrNull { it.event == eventName }
    }

    class FusMetadata {
        val scheme: MutableList<FusGroup> = mutableListOf()

        /**
         * When a group with the same id and type exists, the incoming group's events are merged
         * into it and the incoming object is dropped.
         */
        fun registerGroup(fusGroup: FusGroup) {
            val group = getGroup(fusGroup.id, fusGroup.type)
            if (group != null) {
                fusGroup.schema.forEach { group.registerEvent(it) }
            } else {
                scheme.add(fusGroup)
            }
        }

        fun getGroup(groupName: String, groupType: String): FusGroup? =
            scheme.firstOrNull { it.id == groupName && it.type == groupType }
    }

    enum class FusGroupType(val typeName: String) {
        STATE("state"), COUNTER("counter")
    }
}
