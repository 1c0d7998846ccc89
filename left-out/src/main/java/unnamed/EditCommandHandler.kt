/*
 * Invokable handler that turns a per-speaker clip edit into one batch command and applies it to
 * the view model. Every call runs the else branch, so the arguments are always cast to
 * BatchUpdateParam, Speaker and ClipChange. The tracks of the speaker are gathered from three
 * track lists. The param type chooses the clip property read for old values and the command class
 * built by buildChange.
 */
package unnamed

class EditCommandHandler(
    @JvmField val viewModel: AudioEditorViewModel,
    @JvmField val commandCreator: Int,
) : (Any, Any, Any) -> Unit {
    /**
     * commandCreator fixes the argument types. With 0 they are (ApplyStrategy, EditCommand,
     * Boolean): that kind is in the build (src/main/java/unnamed/EditCommandHandler.kt). With any
     * other value they are (BatchUpdateParam, Speaker, ClipChange). A mismatch throws
     * ClassCastException.
     */
    override fun invoke(applyStrategy: Any, any: Any, removeOldest: Any) {
        // The when has only an else branch, so the value of commandCreator never changes what
        // runs.
        when (commandCreator) {
            else -> {
                val param = applyStrategy as BatchUpdateParam
                val speaker = any as Speaker
                val editingItem = removeOldest as ClipChange
                // Speakers match as follows: labeled ones by label, remote and local ones by id,
                // and any two default speakers always match. Any other speaker type throws
                // NoWhenBranchMatchedException.
                val trackLists = viewModel.trackLists
                // Tracks of all lists that belong to the given speaker.
                val trackItems = listOf<List<TrackItem>>(
                    trackLists.primaryTracks.value,
                    trackLists.secondaryTracks.value,
                    trackLists.additionalTracks.value
                ).flatten().filter { track ->
                    when (val trackSpeaker = track.speaker) {
                        is LabeledSpeaker -> speaker is LabeledSpeaker && speaker.label == trackSpeaker.label
                        is RemoteSpeaker -> speaker is RemoteSpeaker && speaker.id == trackSpeaker.id
                        is LocalSpeaker -> speaker is LocalSpeaker && speaker.id == trackSpeaker.id
                        is DefaultSpeaker -> speaker is DefaultSpeaker
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
                // Example: a VolumeParam of 0.8 reads each track's volume for the old list and
                // sets every matched clip to 0.8 in the new list.
                val command: BatchUpdateCommand = when (param) {
                    is VolumeParam -> buildChange(trackItems, param.value, editingItem, { volume }) { old, new ->
                        VolumeChangeCommand(old, new)
                    }

                    is FadeOutParam -> buildChange(trackItems, param.value, editingItem, { fadeOut }) { old, new ->
                        FadeOutChangeCommand(old, new)
                    }

                    is FadeInParam -> buildChange(trackItems, param.value, editingItem, { fadeIn }) { old, new ->
                        FadeInChangeCommand(old, new)
                    }

                    else -> throw NoWhenBranchMatchedException()
                }
                // The command goes to applyCommand with false as its second argument.
                viewModel.applyCommand(command, false)
            }
        }
    }
}
