package com.dorvario.client.progress

import com.dorvario.client.download.FileDownloadClient
import com.dorvario.client.download.SimpleDownloadListener

/**
 * One entry of the progress fragment; a download carries its client and the caller's listener.
 */
data class ProgressData(
    val loadingMessage: Int,
    val requestTag: String,
    val fileDownloadClient: FileDownloadClient?,
    val simpleDownloadListener: SimpleDownloadListener?
)
