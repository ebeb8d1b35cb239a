// Stand-in for the host's workflow switches: while on, workflow issue listeners stay silent.
package jetbrains.youtrack.api.workflow.configuration

import jetbrains.youtrack.api.application.RuntimeFlag

val workflowIssueListenerDisabled = RuntimeFlag()
