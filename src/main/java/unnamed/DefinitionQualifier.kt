package unnamed

import org.koin.core.definition.Definition

/** How ModuleSetupLambda's singletons are made (Koin definitions). */
object DefinitionQualifier {
    val audioSettings: Definition<AudioSettings> = { AudioSettings() }

    val mainSettings: Definition<MainSettings> = { MainSettings() }

    val voiceFlutterBridgeManager: Definition<VoiceFlutterBridgeManager> = { VoiceFlutterBridgeManager(get()) }

    val viewModelDefinition: Definition<ViewModelDefinition> = { ViewModelDefinition() }
}

/** The feature module's singleton (ModuleSetupLambda kind 1); nothing asks Koin for it. */
class AudioSettings

/** A singleton of the main module (ModuleSetupLambda kind 2); nothing asks Koin for it. */
class MainSettings

/** A singleton of the main module (ModuleSetupLambda kind 2); nothing asks Koin for it. */
class ViewModelDefinition
