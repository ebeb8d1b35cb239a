/*
 * Configures a documentation sample: first sets the fixed sample URI, then attaches a response
 * body built from the given container.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

/**
 * Implements the function type itself, so an instance can be passed wherever a sample-configuring
 * callback is expected.
 */
class SampleDoc(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(uri)
        sample.responseBody(SampleResponseBody(container))
    }
}
