package unnamed

/** Started on the main thread at analytics start; the work it did is not in this tree. */
object FileBriberaInitializer {
    fun init() {}
}

/** Makes the first random UUID off the main thread, so the secure random source is seeded early. */
object UuidSeed {
    fun init() {
        java.util.UUID.randomUUID()
    }
}
