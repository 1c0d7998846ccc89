package unnamed

/**
 * Each BridgeListener call goes straight to impl with the same arguments.
 */
class ProjectTaskForwarder(private val impl: VoiceFlutterChannel) : BridgeListener {
  override fun submitMediaTask(
    mediaFilePathArg: String,
    projectFolderArg: String,
    languageArg: String,
    pidArg: String,
    taskIdentifierArg: String,
    callback: (Result<Long?>) -> Unit
  ) {
    // Only this call wraps its callback, in MapResultHandler, while the others pass callbacks
    // through unchanged.
    return impl.submitMediaTask(
      mediaFilePathArg,
      projectFolderArg,
      languageArg,
      pidArg,
      taskIdentifierArg,
      MapResultHandler(callback)
    )
  }

  override fun addTrack(
    mediaArg: Map<String?, Any?>,
    trackNameArg: String,
    projectFolderArg: String,
    callback: LineMatchConsumer
  ) {
    return impl.addTrack(mediaArg, trackNameArg, projectFolderArg, callback)
  }

  override fun queryStatus(taskId: Long, callback: ClipTransform) {
    return impl.queryStatus(taskId, callback)
  }

  override fun cancelJob(jobId: Long, callback: TranscriptionCallbacks) {
    return impl.cancelJob(jobId, callback)
  }

  override fun requestSentence(
    sentenceIdArg: String,
    projectFolderArg: String,
    callback: DispatchLambda
  ) {
    return impl.requestSentence(sentenceIdArg, projectFolderArg, callback)
  }

  override fun fetchTaskResult(taskIdentifierArg: String, callback: AsrConfig) {
    return impl.fetchTaskResult(taskIdentifierArg, callback)
  }
}
