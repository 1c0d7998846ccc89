/*
 * Implements BridgeListener by passing each call, with the same arguments, straight to a
 * VoiceFlutterChannel, and keeps no state of its own. Only startRecordRecognition alters anything
 * on the way: its callback is wrapped in a MapResultHandler typed with String keys. Every other
 * method passes the callback through as given.
 */
package unnamed

class ProjectTaskForwarder(private val impl: VoiceFlutterChannel) : BridgeListener {
  override fun startRecordRecognition(
    mediaFilePathArg: String,
    projectFolderArg: String,
    languageArg: String,
    pidArg: String,
    taskIdentifierArg: String,
    callback: (Result<Any?>) -> Unit
  ) {
    // Results reach the caller only through the callback; the value returned here is just the
    // channel call's Unit.
    return impl.startRecordRecognition(
      mediaFilePathArg,
      projectFolderArg,
      languageArg,
      pidArg,
      taskIdentifierArg,
      MapResultHandler<String, Any?>(callback)
    )
  }

  override fun updateTrackMediaMetadata(
    mediaArg: Map<String?, Any?>,
    trackNameArg: String,
    projectFolderArg: String,
    callback: (Result<Any?>) -> Unit
  ) {
    return impl.updateTrackMediaMetadata(mediaArg, trackNameArg, projectFolderArg, callback)
  }

  override fun getProjectSource(taskId: Long, callback: (Result<Any?>) -> Unit) {
    return impl.getProjectSource(taskId, callback)
  }

  override fun setProjectTemporary(jobId: Long, callback: (Result<Any?>) -> Unit) {
    return impl.setProjectTemporary(jobId, callback)
  }

  override fun getSpeakerName(
    sentenceIdArg: String,
    projectFolderArg: String,
    callback: (Result<Any?>) -> Unit
  ) {
    return impl.getSpeakerName(sentenceIdArg, projectFolderArg, callback)
  }

  override fun cancelRecordRecognition(taskIdentifierArg: String, callback: (Result<Any?>) -> Unit) {
    return impl.cancelRecordRecognition(taskIdentifierArg, callback)
  }
}
