/*
 * Keeps process-wide ad settings in companion fields: the app id and key, one placement map per ad
 * format and the parsed placementId.json asset. Values pushed by configureServerAds take
 * precedence, because the lazy getters read the asset only while a field is still null or empty.
 * buildAdConfig reads server values from AdConfig by reflection, then falls back to shared
 * preferences and built-in defaults. waitForServerAdConfig polls AdConfig until it is ready before
 * it builds that result. Alongside these sit general helpers for coroutine contexts, channels,
 * rounding, durations, serializers and string building.
 */
package app.ads3

import android.content.Context
import android.graphics.PointF
import android.text.TextUtils
import android.util.Log
import androidx.compose.ui.unit.Dp
import com.google.common.base.Supplier
import com.google.common.base.Suppliers
import com.google.common.util.concurrent.ListeningExecutorService
import com.google.common.util.concurrent.MoreExecutors
import com.priratra.chengziqipao.AdConfig
import com.priratra.chengziqipao.AppContextHolder
import com.priratra.chengziqipao.PreAdConfig
import io.ktor.websocket.Frame
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapEntrySerializer
import kotlinx.serialization.builtins.nullable
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.KClass
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Because variant is always 13, toString returns the simple class name and hashCode is that name's
 * hash, so all instances of one concrete subclass share a hash code; for an anonymous subclass
 * simpleName is null and the !! throws.
 */
abstract class AdConfigUtil {
    @JvmField
    val variant: Int = 13

    override fun hashCode(): Int {
        return when (variant) {
            13 -> toString().hashCode()
            else -> super.hashCode()
        }
    }

    override fun toString(): String {
        return when (variant) {
            13 -> this::class.simpleName!!
            else -> super.toString()
        }
    }

    companion object {
        @JvmField
        var rewardedVideoMap: LinkedHashMap<String, String>? = null
        @JvmField
        var interstitialMap: LinkedHashMap<String, String>? = null
        @JvmField
        var bannerMap: LinkedHashMap<String, String>? = null
        @JvmField
        var splashMap: LinkedHashMap<String, String>? = null
        @JvmField
        var appId: String? = null
        @JvmField
        var appKey: String? = null
        @JvmField
        var placementJson: JSONObject? = null
        @JvmField
        var configLoaded: Boolean = false

        /**
         * If the context is empty the element alone is the result; otherwise each item of the
         * context is added onto the element in turn, so an item whose key matches the element's
         * key replaces the element.
         */
        @JvmStatic
        fun plusContext(element: CoroutineContext.Element, context: CoroutineContext): CoroutineContext {
            if (context === EmptyCoroutineContext) {
                return element
            }
            // Merge every element of the given context into the accumulated one
            return context.fold(element as CoroutineContext) { acc, item -> acc + item }
        }

        @JvmStatic
        fun resetRange(array: Array<Any?>, fromIndex: Int, toIndex: Int) {
            for (index in fromIndex until toIndex) {
                array[index] = null
            }
        }

        @JvmStatic
        fun roundToInt(value: Double): Int {
            if (!value.isNaN()) {
                if (value > 2.147483647E9) {
                    return Int.MAX_VALUE
                }
                if (value < -2.147483648E9) {
                    return Int.MIN_VALUE
                }
                return Math.round(value).toInt()
            }
            throw IllegalArgumentException("Cannot round NaN value.")
        }

        @JvmStatic
        fun roundToInt(value: Float): Int {
            if (!value.isNaN()) {
                return Math.round(value)
            }
            throw IllegalArgumentException("Cannot round NaN value.")
        }

        @JvmStatic
        fun roundToLong(value: Double): Long {
            if (!value.isNaN()) {
                return Math.round(value)
            }
            throw IllegalArgumentException("Cannot round NaN value.")
        }

        @JvmStatic
        fun saturatingDiff(value: Long, origin: Long): Duration {
            val result = value - origin
            val unit = DurationUnit.NANOSECONDS
            // Overflow of the subtraction
            if (((result xor value) and (result xor origin).inv()) < 0L) {
                val millisUnit = DurationUnit.MILLISECONDS
                if (unit < millisUnit) {
                    // Splits each operand into whole milliseconds and the nanosecond remainder so
                    // that neither part overflows: value Long.MAX_VALUE and origin -1 give
                    // 9_223_372_036_854 ms plus 775_808 ns.
                    val resultMillis = value / 1000000L - origin / 1000000L
                    val resultNanos = value % 1000000L - origin % 1000000L
                    return resultMillis.toDuration(millisUnit) + resultNanos.toDuration(unit)
                }
                return -infinityOfSign(result)
            }
            return result.toDuration(unit)
        }

        /**
         * 配置服务器广告参数
         * @param appId 服务器返回的应用ID
         * @param appKey 服务器返回的应用密钥
         * @param splashId 开屏广告ID
         * @param rewardId 激励视频广告ID
         * @param interstitialId 插屏广告ID
         * @param bannerId 横幅广告ID
         */
        @JvmStatic
        fun configureServerAds(
            appId: String?,
            appKey: String?,
            splashId: String?,
            rewardId: String?,
            interstitialId: String?,
            bannerId: String?,
        ) {
            // Only non-empty arguments are applied, so a null or "" argument keeps the earlier
            // value and never clears it. Each id replaces the "All" entry of its map. Because this
            // creates the map, a later get…Map call sees it is non-null and skips the asset file.
            Log.i("a", "=== 设置服务端广告配置 ===")

            if (!TextUtils.isEmpty(appId)) {
                Companion.appId = appId
                Log.i("a", "服务端配置 AppID: $appId")
            }

            if (!TextUtils.isEmpty(appKey)) {
                Companion.appKey = appKey
                Log.i("a", "服务端配置 AppKey: ******")
            }

            if (!TextUtils.isEmpty(splashId)) {
                if (splashMap == null) {
                    splashMap = LinkedHashMap()
                }
                splashMap!!["All"] = splashId!!
                Log.i("a", "服务端配置 SplashID: $splashId")
            }

            if (!TextUtils.isEmpty(rewardId)) {
                if (rewardedVideoMap == null) {
                    rewardedVideoMap = LinkedHashMap()
                }
                rewardedVideoMap!!["All"] = rewardId!!
                Log.i("a", "服务端配置 RewardID: $rewardId")
            }

            if (!TextUtils.isEmpty(interstitialId)) {
                if (interstitialMap == null) {
                    interstitialMap = LinkedHashMap()
                }
                interstitialMap!!["All"] = interstitialId!!
                Log.i("a", "服务端配置 InterstitialID: $interstitialId")
            }

            if (!TextUtils.isEmpty(bannerId)) {
                if (bannerMap == null) {
                    bannerMap = LinkedHashMap()
                }
                bannerMap!!["All"] = bannerId!!
                Log.i("a", "服务端配置 BannerID: $bannerId")
            }

            Log.i("a", "=== 服务端广告配置设置完成 ===")
        }

        /**
         * Returns true while the time since the last watched pre-ad is still inside the skip
         * window. It returns false when there is no context or no time has been recorded.
         */
        @JvmStatic
        fun isPreAdActive(): Boolean {
            val context = AppContextHolder.context ?: return false
            val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            val lastWatchedTime = prefs.getLong("last_watched_pre_ad_time", 0L)

            if (lastWatchedTime == 0L) return false

            val passed = System.currentTimeMillis() - lastWatchedTime
            val welConfig = context.getSharedPreferences("welfare_config_cache", Context.MODE_PRIVATE)
            val welTime = welConfig.getInt("wel_time", 0)

            // A positive wel_time in seconds overrides pre_ad_skip_minutes. For example, watched
            // 10 minutes ago with wel_time 0 and the default 30 minutes: 600_000 < 1_800_000, so
            // true; with wel_time 300: 600_000 < 300_000, so false.
            return if (welTime > 0) {
                passed < welTime * 1000L
            } else {
                val skipMinutes = prefs.getInt("pre_ad_skip_minutes", 30)
                passed < skipMinutes * 60000L
            }
        }

        @JvmStatic
        fun sendBlocking(channel: SendChannel<Frame>, frame: Frame) {
            val result = channel.trySend(frame)
            if (!result.isFailure) {
                return
            }
            runBlocking(EmptyCoroutineContext) { runCatching { channel.send(frame) } }
        }

        @JvmStatic
        fun <K, V> keyValueSerializer(keySerializer: KSerializer<K>, valueSerializer: KSerializer<V>) =
            MapEntrySerializer(keySerializer, valueSerializer)

        @JvmStatic
        fun subarrayContentToString(array: Array<Any?>, offset: Int, length: Int, thisCollection: Collection<*>): String {
            // Capacity is an estimate of three characters per element plus the brackets, for
            // example "[1, 2]" for two elements. A slot holding the collection itself prints as
            // "(this Collection)", which stops endless recursion through toString.
            val builder = StringBuilder(length * 3 + 2)
            builder.append("[")
            for (index in 0 until length) {
                if (index > 0) {
                    builder.append(", ")
                }
                val element = array[offset + index]
                if (element === thisCollection) {
                    builder.append("(this Collection)")
                } else {
                    builder.append(element)
                }
            }
            return builder.append("]").toString()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun appendElement(appendable: Appendable, element: Any?, transform: ((Any?) -> CharSequence)?) {
            if (transform != null) {
                appendable.append(transform(element))
                return
            }
            if (element == null || element is CharSequence) {
                appendable.append(element as CharSequence?)
                return
            }
            if (element is Char) {
                appendable.append(element)
                return
            }
            appendable.append(element.toString())
        }

        @JvmStatic
        suspend fun waitForServerAdConfig(timeoutMs: Long): PreAdConfig {
            val start = System.currentTimeMillis()
            while (System.currentTimeMillis() - start < timeoutMs) {
                val ready = callAdConfig("isServerAdConfigReady") as? Boolean
                if (ready ?: false) {
                    return buildAdConfig()
                }
                delay(100L)
            }
            val config = buildAdConfig()
            // On timeout the config is still built from whatever is available, but its status type
            // is forced to 3 whatever AdConfig reported.
            return PreAdConfig(
                3,
                config.numberOfAds,
                config.imageOfAds,
                config.openScreenImage,
                config.titleOfAds,
                config.buttonCooldown,
                config.combineInterstitial,
                config.buttonText,
                config.popupWords
            )
        }

        @JvmStatic
        fun callAdConfig(methodName: String): Any? {
            return try {
                AdConfig::class.java.getDeclaredMethod(methodName).invoke(null)
            } catch (e: Exception) {
                null
            }
        }

        @JvmStatic
        fun cancelConsumed(channel: ReceiveChannel<*>, cause: Throwable?) {
            // A cause that is already a CancellationException is used as it is; any other cause,
            // or none, is wrapped in a new one with the consumer-failure message.
            val cancellation = cause as? CancellationException
            channel.cancel(cancellation ?: CancellationException("Channel was consumed, consumer had failed", cause))
        }

        @JvmStatic
        fun castValue(value: Any?, kClass: KClass<*>) {
            if (!kClass.isInstance(value)) {
                throw ClassCastException("Value cannot be cast to " + kClass.qualifiedName)
            }
        }

        @JvmStatic
        fun compareNullable(first: Comparable<Any>?, second: Comparable<Any>?): Int {
            if (first == null) {
                if (second == null) {
                    return 0
                }
                return -1
            }
            if (second == null) {
                return 1
            }
            return first.compareTo(second)
        }

        @JvmStatic
        fun copyPoint(point: PointF): PointF {
            val copy = PointF()
            copy.x = point.x
            copy.y = point.y
            return copy
        }

        @JvmStatic
        fun <T> firstNonNull(first: T?, second: T?): T {
            if (first != null) {
                return first
            }
            if (second != null) {
                return second
            }
            throw NullPointerException("Both parameters are null")
        }

        @JvmStatic
        fun <R> foldElement(
            element: CoroutineContext.Element,
            initial: R,
            operation: (R, CoroutineContext.Element) -> R
        ): R {
            return operation(initial, element)
        }

        @JvmStatic
        fun getElement(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext.Element? {
            if (element.key == key) {
                return element
            }
            return null
        }

        @JvmStatic
        fun getAppId(context: Context): String? {
            if (TextUtils.isEmpty(appId)) {
                try {
                    val jsonObject = loadPlacementJson(context)
                    appId = jsonObject!!.getString("app_id")
                } catch (e: Throwable) {
                    Log.e("a", "获取app_id失败: " + e.message)
                    e.printStackTrace()
                }
            }
            return appId
        }

        @JvmStatic
        fun getAppKey(context: Context): String? {
            if (TextUtils.isEmpty(appKey)) {
                try {
                    val jsonObject = loadPlacementJson(context)
                    appKey = jsonObject!!.getString("app_key")
                } catch (e: Throwable) {
                    Log.e("a", "获取app_key失败: " + e.message)
                    e.printStackTrace()
                }
            }
            return appKey
        }

        @JvmStatic
        fun getInterstitialMap(context: Context): Map<String, String>? {
            if (interstitialMap == null) {
                interstitialMap = loadPlacementMap(context, "interstitial")
            }
            return interstitialMap
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun nullableSerializer(serializer: KSerializer<*>): KSerializer<*> {
            if (serializer.descriptor.isNullable) {
                return serializer
            }
            return (serializer as KSerializer<Any>).nullable
        }

        @JvmStatic
        fun loadPlacementMap(context: Context, type: String): LinkedHashMap<String, String> {
            val map = LinkedHashMap<String, String>()
            try {
                val jsonObject = loadPlacementJson(context)
                if (jsonObject == null) {
                    Log.e("a", "getPlacementJSONObject returned null")
                    return map
                }
                val placementObj: JSONObject? = jsonObject.optJSONObject(type)
                if (placementObj == null) {
                    Log.w("a", "No " + type + " configuration found in JSON")
                    return map
                }
                val keys = placementObj.keys()
                if (keys == null) {
                    Log.e("a", "Failed to get iterator for " + type + " placements")
                    return map
                }
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = placementObj.get(key)
                    if (value != null) {
                        map[key] = value.toString()
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                Log.e("a", "getPlacementIdMap: parse json error -> " + type + ", error: " + e.message)
            }
            return map
        }

        @JvmStatic
        fun loadPlacementJson(context: Context): JSONObject? {
            // The result is cached only after a successful parse. If reading or parsing fails,
            // placementJson stays null and the next call opens the asset again.
            if (placementJson == null) {
                val jsonString = try {
                    val inputStream = context.resources.assets.open("placementId.json")
                    // Lines are joined without separators, which is harmless for JSON unless a
                    // string value spans lines.
                    BufferedReader(InputStreamReader(inputStream)).use { reader ->
                        val stringBuilder = StringBuilder()
                        var line: String?
                        while (reader.readLine().also { line = it } != null) {
                            stringBuilder.append(line)
                        }
                        stringBuilder.toString()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

                try {
                    placementJson = JSONObject(jsonString)
                } catch (e: Throwable) {
                    Log.e("a", "解析placementId.json失败: " + e.message)
                    e.printStackTrace()
                }
            }
            return placementJson
        }

        /**
         * 根据AdConfig状态构建PreAdConfig对象
         */
        @JvmStatic
        fun buildAdConfig(): PreAdConfig {
            // Each server field is read in its own try, so one missing or failing accessor leaves
            // just that field empty and does not abort the rest.
            var serverImageOfAds = ""
            try {
                val method = AdConfig::class.java.getDeclaredMethod("getServerImageOfAds")
                serverImageOfAds = method.invoke(null) as? String ?: ""
            } catch (_: Exception) {}
            var serverOpenScreenImage = ""
            try {
                val method = AdConfig::class.java.getDeclaredMethod("getServerOpenScreenImage")
                serverOpenScreenImage = method.invoke(null) as? String ?: ""
            } catch (_: Exception) {}
            var serverConfigTitle = ""
            try {
                val getServerConfig = AdConfig::class.java.getDeclaredMethod("getServerConfig")
                val serverConfig = getServerConfig.invoke(null)
                if (serverConfig != null) {
                    // The title getter is looked up on the runtime class of the object returned by
                    // getServerConfig.
                    val getTitleOfAds = serverConfig.javaClass.getDeclaredMethod("getTitleOfAds")
                    serverConfigTitle = getTitleOfAds.invoke(serverConfig) as? String ?: ""
                }
            } catch (_: Exception) {}
            var serverButtonText = ""
            try {
                val method = AdConfig::class.java.getDeclaredMethod("getExternalModeButtonText")
                serverButtonText = method.invoke(null) as? String ?: ""
            } catch (_: Exception) {}
            var serverPopupWords: List<String> = emptyList()
            try {
                val method = AdConfig::class.java.getDeclaredMethod("getPopupWords")
                val raw = method.invoke(null)
                if (raw is List<*>) serverPopupWords = raw.mapNotNull { it as? String }.filter { it.isNotEmpty() }
            } catch (_: Exception) {}
            // Numeric settings come only from AdConfig, with defaults 3, 3, 0 and 1 when a call
            // fails or returns a non-Int.
            val serverStatusType = callAdConfig("getServerStatusType") as? Int ?: 3
            val serverNumberOfAds = callAdConfig("getServerNumberOfAds") as? Int ?: 3
            val serverButtonCooldown = callAdConfig("getServerButtonCooldown") as? Int ?: 0
            val serverCombineInterstitial = callAdConfig("getServerCombineInterstitial") as? Int ?: 1

            var imageOfAds = ""
            var openScreenImage = ""
            var titleOfAds = ""
            var buttonText = ""
            var popupWords: List<String> = emptyList()
            val context = AppContextHolder.context
            if (context != null) {
                // Stored preferences are fallbacks. popup_words is kept as one pipe-separated
                // string, and "a||b" yields ["a", "b"].
                val sp = context.getSharedPreferences("pre_ad_config", Context.MODE_PRIVATE)
                imageOfAds = sp.getString("image_of_ads", "") ?: ""
                openScreenImage = sp.getString("open_screen_image", "") ?: ""
                titleOfAds = sp.getString("title_of_ads", "") ?: ""
                buttonText = sp.getString("button_text", "") ?: ""
                val popupStr = sp.getString("popup_words", "") ?: ""
                if (popupStr.isNotEmpty()) {
                    popupWords = popupStr.split("|").filter { it.isNotEmpty() }
                }
            }

            // The order is server value, then stored preference, then (for title and button only)
            // a fixed default text. The two image fields can end up empty.
            val finalImage = serverImageOfAds.ifEmpty { imageOfAds }
            val finalOpenScreenImage = serverOpenScreenImage.ifEmpty { openScreenImage }
            val finalTitle = serverConfigTitle.ifEmpty { titleOfAds }.ifEmpty { "全网海量小说，免费看!" }
            val finalButton = serverButtonText.ifEmpty { buttonText }.ifEmpty { "看广告" }
            val finalPopupWords = serverPopupWords.ifEmpty { popupWords }

            return PreAdConfig(
                serverStatusType,
                serverNumberOfAds,
                finalImage,
                finalOpenScreenImage,
                finalTitle,
                serverButtonCooldown,
                serverCombineInterstitial,
                finalButton,
                finalPopupWords
            )
        }

        @JvmStatic
        fun getRewardedVideoMap(context: Context): Map<String, String>? {
            if (rewardedVideoMap == null) {
                rewardedVideoMap = loadPlacementMap(context, "rewarded_video")
            }
            return rewardedVideoMap
        }

        @JvmStatic
        fun infinityOfSign(value: Long): Duration {
            if (value < 0L) {
                return -Duration.INFINITE
            }
            return Duration.INFINITE
        }

        /**
         * A service that is already listening is returned unchanged. In the second branch the
         * smart cast picks Guava's scheduled overload, so the result keeps its scheduling methods.
         */
        @JvmStatic
        fun listeningDecorator(service: ExecutorService): ListeningExecutorService {
            if (service is ListeningExecutorService) {
                return service
            }
            if (service is ScheduledExecutorService) {
                return MoreExecutors.listeningDecorator(service)
            }
            return MoreExecutors.listeningDecorator(service)
        }

        @JvmStatic
        fun maxOfInts(first: Int, vararg others: Int): Int {
            var max = first
            for (value in others) {
                max = Math.max(max, value)
            }
            return max
        }

        @JvmStatic
        fun maxDp(first: Dp, second: Dp): Comparable<Dp> {
            if (first >= second) {
                return first
            }
            return second
        }

        @JvmStatic
        fun memoize(delegate: Supplier<Any?>): Supplier<Any?> {
            // A delegate that is already memoizing is returned unwrapped; Guava picks a
            // serializable memoizer for a serializable delegate.
            return Suppliers.memoize(delegate)
        }

        @JvmStatic
        fun minusElementKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext {
            return if (element.key == key) EmptyCoroutineContext else element
        }
    }
}
