/*
 * Holds a fixed list of two commands and, when register is called, hands each one to the host in
 * list order; the plugin starts disabled.
 */
package commands

import core.PluginHost
import plugin.Command
import plugin.Plugin

internal class CoreCommandsPlugin : Plugin {

    override val name: String = "CoreCommands"

    override val version: String = "2.34.0"

    override var enabled = false

    private val commands: List<Command> = listOf(
        PrimaryCoreCommand(),
        SecondaryCoreCommand()
    )

    override fun register(app: PluginHost) {
        commands.forEach { command ->
            app.registerCommand(command)
        }
    }
}
