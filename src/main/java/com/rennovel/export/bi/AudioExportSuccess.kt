package com.rennovel.export.bi

import com.rennovel.foundation.annotations.WithAttribution
import com.squareup.moshi.JsonClass
import unnamed.PageEvent

/**
 * BI 事件：音频导出成功
 * 
 * @property fileSize 文件大小
 * @property mimeType 文件 MIME 类型
 * @property fileName 文件名
 * @property projectSource 项目源
 */
@WithAttribution
@JsonClass(generateAdapter = true)
data class AudioExportSuccess(
	val fileSize: Long,
	val mimeType: String = "",
	val fileName: String = "",
	val projectSource: String = "",
) : PageEvent() {
	/**
	 * Overrides the PageEvent property so each new success event starts with doc version 1.
	 */
	override var docVersion: Int? = 1
}
