package unnamed

/**
 * Waits for the "firebase" remote settings to initialize, then stores their enabled flag.
 * Any failure is swallowed.
 */
private suspend fun TaskScope.FirebaseReadyCheck() {
    kotlin.runCatching {
        ComponentRegistry.getDefault().get(ConfigComponent::class.java).forNamespace("firebase").run {
            AppUtils2.await(ensureInitialized())
            // If reading the flag fails, data collection counts as disabled.
            BedrockUtils.isFirebaseDataCollectionEnabled = runCatching { isEnabled() }.getOrDefault(false)
        }
    }
}
