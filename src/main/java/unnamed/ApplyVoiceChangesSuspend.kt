/*
 * Gathers the speech, TTS and record track items whose clip sentence is named by any change. It
 * submits them, together with the changes, as one VoiceChangeTask.
 */
package unnamed

/** 将变声修改应用到所涉及句子的音轨上。 */
class ApplyVoiceChangesSuspend(val viewModel: AudioEditorViewModel) {

  suspend operator fun invoke(changeList: ChangeList) {
    // An empty change list submits no command.
    if (changeList.changes.isNotEmpty()) {
      val targetSentenceIds = changeList.changes.map { it.sentenceId }
      val all =
          viewModel.audioClipManager.speechTrackItemsFlow.value +
              viewModel.audioClipManager.ttsTrackItemsFlow.value +
              viewModel.audioClipManager.recordTrackItemsFlow.value
      val targets = all.filter { it.clip.sentence.id in targetSentenceIds }
      val repo = viewModel.repo
      val command = VoiceChangeTask(ArrayList(targets), changeList.changes, repo)
      viewModel.applyCommand(command, false)
    }
  }
}
