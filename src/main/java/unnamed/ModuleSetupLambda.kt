/*
 * Builds dependency registrations for a module builder, with the set chosen by kind. Each
 * registration creates a root-scoped singleton BeanDefinition, wraps it in a SingleInstanceFactory
 * and indexes it by its primary type. If the builder's _createdAtStart flag is set, the factory is
 * also queued for eager creation. The bridge manager is additionally indexed under two extra
 * types, so those lookups resolve to the same single instance.
 */
package unnamed

import kotlin.reflect.KClass
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.KoinDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.indexKey
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.registry.ScopeRegistry

class ModuleSetupLambda(val kind: Int) : (ModuleBuilder) -> Unit {
  override fun invoke(module: ModuleBuilder) {
    // Kind 0 registers nothing and kind 1 registers only AudioSettings. Any other value, not just
    // 2, takes the else branch.
    when (kind) {
      0 -> { /* Nothing to do */ }
      1 -> {
        val audioSettings = BeanDefinition(
          ScopeRegistry.rootScopeQualifier,
          AudioSettings::class,
          null, DefinitionQualifier.audioSettings,
          Kind.Singleton,
          emptyList()
        )
        val audioSettingsFactory = SingleInstanceFactory(audioSettings)
        module.indexPrimaryType(audioSettingsFactory)
        if (module._createdAtStart) {
          module.prepareForCreationAtStart(audioSettingsFactory)
        }
      }
      else -> {
        val mainSettings = BeanDefinition(
          ScopeRegistry.rootScopeQualifier,
          MainSettings::class,
          null, DefinitionQualifier.mainSettings,
          Kind.Singleton,
          emptyList()
        )
        val mainSettingsFactory = SingleInstanceFactory(mainSettings)
        module.indexPrimaryType(mainSettingsFactory)
        // The flag is read once and applied to all three registrations below.
        val createdAtStart = module._createdAtStart
        if (createdAtStart) {
          module.prepareForCreationAtStart(mainSettingsFactory)
        }

        val bridgeManager = BeanDefinition(
          ScopeRegistry.rootScopeQualifier,
          VoiceFlutterBridgeManager::class,
          null, DefinitionQualifier.voiceFlutterBridgeManager,
          Kind.Singleton,
          emptyList()
        )
        val bridgeManagerFactory = SingleInstanceFactory(bridgeManager)
        module.indexPrimaryType(bridgeManagerFactory)
        if (createdAtStart) {
          module.prepareForCreationAtStart(bridgeManagerFactory)
        }
        val bridgeManagerDefinition = KoinDefinition(module, bridgeManagerFactory)
        val boundTypes = arrayOf<KClass<*>>(DatabaseHelper::class, BridgeEventSink::class)
        // Recording the extra types on the definition keeps it consistent with the extra keys
        // added to the mappings.
        bridgeManager.secondaryTypes = bridgeManager.secondaryTypes + boundTypes
        // Each bound type becomes an extra lookup key for the same factory.
        for (boundType in boundTypes) {
          val factory = bridgeManagerDefinition.factory
          // Each key combines the bound type, no qualifier and the definition's own scope
          // qualifier. A request for DatabaseHelper or BridgeEventSink therefore finds the bridge
          // manager's factory.
          val mapping = indexKey(boundType, null, factory.beanDefinition.scopeQualifier)
          bridgeManagerDefinition.module.mappings[mapping] = factory
        }

        val viewModelDefinition = BeanDefinition(
          ScopeRegistry.rootScopeQualifier,
          ViewModelDefinition::class,
          null, DefinitionQualifier.viewModelDefinition,
          Kind.Singleton,
          emptyList()
        )
        val viewModelDefinitionFactory = SingleInstanceFactory(viewModelDefinition)
        module.indexPrimaryType(viewModelDefinitionFactory)
        if (createdAtStart) {
          module.prepareForCreationAtStart(viewModelDefinitionFactory)
        }
      }
    }
  }

  /**
   * Shared instances for the three kinds, so callers do not need to construct new lambdas.
   */
  companion object {
    val emptyModule: ModuleSetupLambda = ModuleSetupLambda(0)
    val singletonModule: ModuleSetupLambda = ModuleSetupLambda(1)
    val mainModule: ModuleSetupLambda = ModuleSetupLambda(2)
  }
}
