package unnamed

/** The output of an export (= FileType, AudioFileType). */
enum class ExportFormat { MP4, M4A, WAV, MP3 }
