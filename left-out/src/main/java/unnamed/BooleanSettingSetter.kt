package unnamed

// Writes the captured flag into the given settings target
class BooleanSettingSetter(private val value: Boolean) : Function1<Draw, Unit> {
    override operator fun invoke(p: Draw) {
        // The writer is read from the holder on every call, not kept from construction.
        val writer: SettingWriter = SettingsHolder.flagWriter
        writer.write(p, this.value)
    }
}
