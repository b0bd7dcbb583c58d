package com.priratra.chengziqipao

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * API base URLs and app-wide config values. The welfare config may move the audio and novel APIs
 * ("AudioApi"/"NovelApi" in the welfare_config_cache prefs); otherwise both are the default API.
 */
object ApiConfig {
    private const val DEFAULT_API_BASE_URL = "https://api.example"

    /** Scope for work that outlives a screen (listen requests started from web pages). */
    @JvmField
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** The shell's playback-request handler while the shell is composed; null otherwise. */
    @JvmField
    var controller: Function1<Nothing, Any?>? = null

    @JvmStatic
    fun audioBaseUrl(): String = configuredBaseUrl("AudioApi")

    @JvmStatic
    fun novelBaseUrl(): String = configuredBaseUrl("NovelApi")

    @JvmStatic
    fun baseUrl(): String = novelBaseUrl()

    @JvmStatic
    fun catalogBaseUrl(): String = novelBaseUrl()

    @JvmStatic
    fun sourceBaseUrl(): String = audioBaseUrl()

    /** Bottom-tab flags ('1' shown, one per tab) and the start tab, as the welfare config left them. */
    @JvmStatic
    fun welfareGateConfig(): WelfareGateConfig {
        val context = AppContextHolder.context
        val tabs = context?.getSharedPreferences("welfare_webview_config", 0)?.getString("cached_tab_visibility", null)
        val mainTab = context?.getSharedPreferences("welfare_config_cache", 0)?.getInt("maintab", 0) ?: 0
        return WelfareGateConfig(tabs?.takeIf { it.isNotBlank() } ?: "111111", mainTab)
    }

    private fun configuredBaseUrl(key: String): String =
        AppContextHolder.context?.getSharedPreferences("welfare_config_cache", 0)?.getString(key, null)
            ?.trim()?.trimEnd('/')?.takeIf { it.isNotBlank() } ?: DEFAULT_API_BASE_URL
}

data class WelfareGateConfig(val tabVisibility: String, val mainTabIndex: Int)

/** A failed audio API call: the HTTP status and the server's x-diagnostic-id header, if any. */
class AudioApiException(val status: Int, val diagnosticId: String?) :
    Exception("Audio API request failed: status=$status diagnosticId=$diagnosticId")
