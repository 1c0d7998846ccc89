package unnamed

// Coroutine block that lets the clip manager of this view model refresh itself.
fun AudioEditorViewModel.refreshClipsBlock(): suspend (TaskScope) -> Unit = {
    audioClipManager.refresh()
}
