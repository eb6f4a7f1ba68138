/*
 * Connects Flutter method and event channels to per-player PlayerController instances on Android.
 * On attach it opens two inbound method channels, an outbound app-API channel and a global event
 * channel, and keeps controllers in a concurrent map keyed by the Dart playerId. Per-player calls
 * pass through invokeSafely into methodHandler, which creates players, queues header updates for
 * players not yet created, drops requests whose audio reference number does not match the current
 * playback, and forwards the rest to the controller. Controllers report back through the send*
 * methods, which build event maps on that player's bridge. The class also asks Dart for an auth
 * token under a six-second timeout and releases all players when a task-removed broadcast arrives.
 */
package app.hls

import ads.CueEvent
import ads.PlayerException
import ads.SourceUrlResult
import ads.UnknownException
import ads.m3u.AdBoundary
import ads.m3u.AdEntry
import app.playback.AdRollType
import app.playback.PlayerController
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import playback.source.BytesSource
import playback.source.JobParams
import playback.source.SolvolorUrlSource
import playback.source.UrlSource
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import java.io.FileNotFoundException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The context, messenger and channels are lateinit and set only in onAttachedToEngine, so any
 * handler, getter or send* method that reads them before attach throws
 * UninitializedPropertyAccessException.
 */
class PlayerHost : FlutterPlugin {
    private lateinit var context: Context
    private lateinit var appApiMethods: MethodChannel
    private lateinit var globalEvents: EventStreamBridge
    private lateinit var globalMethodChannel: MethodChannel
    private lateinit var methodChannel: MethodChannel
    /**
     * Default audio context for new players. Each "create" passes a copy() of it, and the global
     * "setAudioContext" assigns a new object here, so that call only affects players created
     * afterwards.
     */
    private var audioContextConfig: AudioContextAndroid = AudioContextAndroid()
    private lateinit var binaryMessenger: BinaryMessenger
    /**
     * Keeps registerStateReceiver and unregisterStateReceiver idempotent, so a repeated attach or
     * detach does not register the receiver twice or unregister it when it is not registered.
     */
    private var receiversRegistered = false
    /**
     * Entries are added on "create" and removed on "dispose". The map is cleared on detach and on
     * the global "init". The map is also read by findPlayerForCue and by the broadcast receiver.
     */
    private val players = ConcurrentHashMap<String, PlayerController>()

    // Header updates received before the player was created; applied on "create".
    private val pendingHeaders = ConcurrentHashMap<String, MutableList<HeaderOp>>()

    /**
     * One queued setHeaders call. Following getHeaders, a null map means the key was sent with a
     * null value, and an empty map means the key was not sent at all.
     */
    data class HeaderOp(
        val masterHeaders: Map<String, String>?,
        val mediaHeaders: Map<String, String>?,
    )

    /**
     * For the task-removed action, calls release() on every controller but leaves them in the map,
     * unlike "dispose", which also removes the entry. A later call for the same playerId still
     * finds the released controller.
     */
    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "jp.solvolor.audioplayers.ACTION_TASK_REMOVED_STOP") {
                players.size
                players.values.forEach { player: PlayerController ->
                    player.release()
                }
            }
        }
    }

    val appContext: Context
        get() = context.applicationContext

    /**
     * Looked up again on every access from the application context. This needs the attached
     * context.
     */
    val audioManager: AudioManager
        get() = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * The app-API channel is invoked on the main thread, which Flutter requires for platform
     * channel calls. The callback receives exactly one of Success, Failure or TimedOut.
     */
    fun getAuthToken(callback: (AuthResult) -> Unit) {
        runOnMainThread { requestAuthToken(callback) }
    }

    /**
     * Throws IllegalStateException for an unknown id. In methodHandler this lookup sits outside
     * the try, so the error reaches invokeSafely and is reported as "Unexpected
     * AndroidAudioError".
     */
    fun player(playerId: String): PlayerController = players[playerId] ?: error("Player has not yet been created or has already been disposed.")

    /**
     * Each channel handler is wrapped by invokeSafely, so a Throwable from a handler becomes a
     * response.error reply instead of propagating to the engine.
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        binaryMessenger = binding.binaryMessenger
        methodChannel = MethodChannel(binding.binaryMessenger, "xyz.luan/audioplayers").apply {
            setMethodCallHandler { call, response -> invokeSafely(call, response, ::methodHandler) }
        }
        globalMethodChannel = MethodChannel(binding.binaryMessenger, "xyz.luan/audioplayers.global").apply {
            setMethodCallHandler { call, response -> invokeSafely(call, response, ::globalMethodHandler) }
        }
        globalEvents = EventStreamBridge(EventChannel(binding.binaryMessenger, "xyz.luan/audioplayers.global/events"))
        // No handler is set on this channel. It is only used to call out to Dart in
        // requestAuthToken.
        appApiMethods = MethodChannel(binding.binaryMessenger, "solvolor/audioplayers/appapi")
        registerStateReceiver()
    }

    /**
     * Unregisters the receiver first, then disposes every controller and empties the map, so no
     * later broadcast can reach a disposed controller through this map.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        unregisterStateReceiver()
        players.values.forEach { player: PlayerController ->
            player.dispose()
        }
        players.clear()
        globalEvents.dispose()
    }

    private fun methodHandler(call: MethodCall, response: MethodChannel.Result) {
        // If playerId is missing, the method returns without calling success, error or
        // notImplemented on response.
        val playerId = call.argument<String>("playerId") ?: return
        if (call.method == "create") {
            // Each player gets its own event channel, with the playerId appended to the base name.
            // Event methods such as sendLog(player, …) send on that player's bridge.
            val eventHandler = EventStreamBridge(EventChannel(binaryMessenger, "xyz.luan/audioplayers/events/$playerId"))
            players[playerId] = PlayerController(this, eventHandler, audioContextConfig.copy())
            // Replays queued header updates in the order they arrived, then drops the queue. A
            // player created twice only receives the queued headers once.
            pendingHeaders.remove(playerId)?.let { headerOps ->
                players[playerId]?.let { createdPlayer ->
                    headerOps.forEach { headers ->
                        createdPlayer.setHeaders(headers.masterHeaders, headers.mediaHeaders)
                    }
                }
            }
            response.success(1)
            return
        }
        // Handled before the player() lookup, so setHeaders for an id with no controller is queued
        // instead of failing. The reply is always success(null).
        if (call.method == PlayerMethod.SetHeaders.methodName) {
            val masterHeaders = getHeaders(call, ArgumentKey.MasterPlaylistHeaders.key)
            val mediaHeaders = getHeaders(call, ArgumentKey.MediaPlaylistHeaders.key)
            val player = players[playerId]
            if (player == null) {
                pendingHeaders.getOrPut(playerId) { mutableListOf() }.add(HeaderOp(masterHeaders, mediaHeaders))
            } else {
                player.setHeaders(masterHeaders, mediaHeaders)
            }
            response.success(null)
            return
        }
        // The lookup is outside the try below. An unknown id is answered by invokeSafely, not by
        // the AndroidAudioError catch.
        val controller = player(playerId)
        try {
            // Only these calls are checked against the controller's current audioRefNumber before
            // dispatch. Other methods skip the check.
            val refCheckedMethods = listOf(
                PlayerMethod.Pause.methodName,
                PlayerMethod.Resume.methodName,
                PlayerMethod.Stop.methodName,
                PlayerMethod.Seek.methodName,
                PlayerMethod.UpdateLiveStreamInfo.methodName,
            )
            if (call.method in refCheckedMethods) {
                // Ignore requests addressed to another playback than the current one.
                val requestAudioRefNumber = ChannelArgs.asLong(call.argument<Any>(ArgumentKey.AudioRefNumber.key))
                // A missing or non-numeric reference number answers success(null) and does
                // nothing, so these calls must always carry one.
                if (requestAudioRefNumber == null) {
                    response.success(null)
                    return
                }
                // Zero on either side acts as a wildcard. For example, request 5 against
                // controller 7 is dropped, while request 0 against 7, or 5 against controller 0,
                // proceeds. Any other mismatch is dropped, older or newer.
                if (requestAudioRefNumber != 0L && controller.audioRefNumber != 0L && requestAudioRefNumber != controller.audioRefNumber) {
                    response.success(null)
                    return
                }
            }
            when (call.method) {
                PlayerMethod.Play.methodName, PlayerMethod.SetNext.methodName -> {
                    // setNext with a "type" key is read as a typed source map. Without one, it
                    // falls through to the shared URL-argument path below and builds a
                    // SolvolorUrlSource from the individual arguments.
                    if (call.method == PlayerMethod.SetNext.methodName) {
                        val rawMap = call.arguments as? Map<*, *>
                        val type = rawMap?.get("type") as? String
                        if (rawMap != null && type != null) {
                            controller.handleLog("setNext rawMap: $rawMap")
                            // The codec delivers keys as Any. Converting them with toString gives
                            // the String-keyed map that the fromMap and field lookups expect.
                            val sourceMap = rawMap.entries.associate { (key, value) -> key.toString() to value }
                            val source: JobParams = when (type) {
                                "SolvolorUrlSource" -> SolvolorUrlSource.fromMap(sourceMap)
                                "BytesSource" -> {
                                    val bytes = sourceMap["bytes"] as? ByteArray ?: error("bytes are required")
                                    BytesSource(bytes)
                                }
                                "UrlSource" -> {
                                    val url = sourceMap["url"] as? String ?: error("url is required")
                                    val isLocal = sourceMap["isLocal"] as? Boolean ?: false
                                    UrlSource(url, isLocal)
                                }
                                else -> error("Unsupported source type: $type")
                            }
                            controller.setNextSource(source)
                            // The reply carries the queued source's own ids only for
                            // SolvolorUrlSource. Bytes and plain URL sources echo the controller's
                            // current contentId and audioRefNumber.
                            val nextContentId = (source as? SolvolorUrlSource)?.contentId ?: controller.contentId
                            val nextAudioRefNumber = (source as? SolvolorUrlSource)?.audioRefNumber ?: controller.audioRefNumber
                            controller.handleLog("setNext: $source")
                            response.success(
                                mapOf(
                                    EventKey.ContentId.key to nextContentId,
                                    EventKey.AudioRefNumber.key to nextAudioRefNumber,
                                ),
                            )
                            return
                        }
                    }
                    // A missing number becomes 0, which turns off the staleness check below.
                    val audioRefNumber = ChannelArgs.asLong(call.argument<Any>(ArgumentKey.AudioRefNumber.key)) ?: 0L
                    // A request older than the current playback is dropped.
                    if (0L < audioRefNumber && 0L < controller.audioRefNumber && audioRefNumber < controller.audioRefNumber) {
                        response.success(null)
                        return
                    }
                    // A missing URL or contentId throws NullPointerException here. The catch at
                    // the end of the try reports it as AndroidAudioError.
                    val url = call.argument<String>(ArgumentKey.URL.key)!!
                    val contentId = call.argument<String>(ArgumentKey.ContentId.key)!!
                    val paused = call.argument<Boolean>(ArgumentKey.Paused.key) ?: false
                    val positionMs = ChannelArgs.asLong(call.argument<Any>(ArgumentKey.PositionMs.key)) ?: 0L
                    val baseTimeMs = ChannelArgs.asLong(call.argument<Any>(ArgumentKey.BaseTimeMs.key))
                    val elapsedTimeMs = ChannelArgs.asLong(call.argument<Any>(ArgumentKey.ElapsedTimeMs.key))
                    val bufferMs = ChannelArgs.asLong(call.argument<Any>(ArgumentKey.BufferMs.key))
                    val contentTypeValue = call.argument<String>(ArgumentKey.ContentType.key) ?: ContentType.Radio.value
                    // An unrecognised content type string falls back to Radio, and the playback
                    // mode below falls back to Live in the same way.
                    val contentType = ContentType.values().firstOrNull { type -> type.value == contentTypeValue } ?: ContentType.Radio
                    val playbackModeValue = call.argument<String>(ArgumentKey.PlaybackMode.key) ?: PlaybackMode.Live.value
                    val playbackMode = PlaybackMode.values().firstOrNull { mode -> mode.value == playbackModeValue } ?: PlaybackMode.Live
                    val revision = call.argument<Int>(ArgumentKey.Revision.key) ?: 0
                    val cachedMediaList = call.argument<String>(ArgumentKey.CachedMediaList.key)
                    val playedAdIdList = call.argument<List<String>>(ArgumentKey.PlayedAdIdList.key) ?: emptyList()
                    controller.handleLog("play raw args: ${call.arguments}")
                    // Clears the flag set by StopForNext before either starting playback or
                    // queueing the next source.
                    controller.setStopForNext(false)
                    if (call.method == PlayerMethod.Play.methodName) {
                        // play answers through its completion callback. The return keeps the
                        // shared success(1) at the end of the try from sending a second reply.
                        controller.play(
                            contentId,
                            audioRefNumber,
                            url,
                            bufferMs,
                            baseTimeMs,
                            elapsedTimeMs,
                            positionMs,
                            paused,
                            contentType,
                            playbackMode,
                            revision,
                            cachedMediaList,
                            playedAdIdList,
                        ) { result -> response.success(result) }
                        return
                    }
                    // Positional SolvolorUrlSource built from the same arguments as play. Here a
                    // missing bufferMs becomes 0L, whereas play receives it as nullable.
                    val nextSource = SolvolorUrlSource(
                        listOf(url),
                        null,
                        contentId,
                        contentType,
                        playbackMode,
                        audioRefNumber,
                        false,
                        positionMs,
                        baseTimeMs,
                        elapsedTimeMs,
                        null,
                        bufferMs ?: 0L,
                        false,
                        playedAdIdList,
                        revision,
                        cachedMediaList,
                        null,
                        0L,
                    )
                    controller.setNextSource(nextSource)
                    response.success(
                        mapOf(
                            EventKey.ContentId.key to contentId,
                            EventKey.AudioRefNumber.key to audioRefNumber,
                        ),
                    )
                    return
                }
                // The ids are read after advanceToNext returns, so the reply reflects whatever the
                // advance put in place.
                PlayerMethod.AdvanceToNext.methodName -> {
                    controller.setStopForNext(false)
                    controller.advanceToNext()
                    response.success(
                        mapOf(
                            EventKey.ContentId.key to controller.contentId,
                            EventKey.AudioRefNumber.key to controller.audioRefNumber,
                        ),
                    )
                    return
                }
                PlayerMethod.SetFallbackAudio.methodName -> {
                    controller.setFallbackAudio(call.argument<String>(ArgumentKey.URL.key)!!)
                    response.success(null)
                    return
                }
                PlayerMethod.SetPlaybackRate.methodName -> {
                    // Without a playbackRate argument the rate is left unchanged and the reply is
                    // success(null) instead of the id map.
                    val playbackRate = call.argument<Double>(ArgumentKey.PlaybackRate.key)
                    if (playbackRate != null) {
                        controller.setPlaybackRate(playbackRate.toFloat())
                        response.success(
                            mapOf(
                                EventKey.ContentId.key to controller.contentId,
                                EventKey.AudioRefNumber.key to controller.audioRefNumber,
                            ),
                        )
                        return
                    }
                    response.success(null)
                    return
                }
                PlayerMethod.StopForNext.methodName -> {
                    // Sets the flag first, then pauses only if the controller is not already
                    // paused, so a repeated stopForNext does not call pause again.
                    controller.setStopForNext(true)
                    if (!controller.isPaused) {
                        controller.pause()
                    }
                    response.success(
                        mapOf(
                            EventKey.ContentId.key to controller.contentId,
                            EventKey.AudioRefNumber.key to controller.audioRefNumber,
                        ),
                    )
                    return
                }
                PlayerMethod.SetSource.methodName -> {
                    controller.setStopForNext(false)
                    // Unlike setNext, a missing map or "type" key here is an error, and there is
                    // no fallback to individual arguments. With no explicit reply, the shared
                    // success(1) answers.
                    val rawMap = call.arguments as? Map<*, *> ?: error("source is required")
                    controller.handleLog("setSource rawMap: $rawMap")
                    val sourceMap = rawMap.entries.associate { (key, value) -> key.toString() to value }
                    val type = sourceMap["type"] as? String ?: error("type is required")
                    val source: JobParams = when (type) {
                        "SolvolorUrlSource" -> SolvolorUrlSource.fromMap(sourceMap)
                        "BytesSource" -> {
                            val bytes = sourceMap["bytes"] as? ByteArray ?: error("bytes are required")
                            BytesSource(bytes)
                        }
                        "UrlSource" -> {
                            val url = sourceMap["url"] as? String ?: error("url is required")
                            val isLocal = sourceMap["isLocal"] as? Boolean ?: false
                            UrlSource(url, isLocal)
                        }
                        else -> error("Unsupported source type: $type")
                    }
                    // The log reads the source back from the controller property instead of using
                    // the local value.
                    controller.source = source
                    controller.source?.let { currentSource ->
                        controller.handleLog("setSource: $currentSource")
                    }
                }
                "setSourceUrl" -> {
                    // Missing url throws from error(); isLocal defaults to false.
                    val url = call.argument<String>("url") ?: error("url is required")
                    val isLocal = call.argument<Boolean>("isLocal") ?: false
                    // Only FileNotFoundException from assigning the source gets this dedicated
                    // error reply. Any other exception goes to the outer catch.
                    try {
                        controller.source = UrlSource(url, isLocal)
                    } catch (e: FileNotFoundException) {
                        response.error(
                            "AndroidAudioError",
                            "Failed to set source. For troubleshooting, see: https://github.com/bluefireteam/audioplayers/blob/main/troubleshooting.md",
                            e,
                        )
                        return
                    }
                }
                "setSourceBytes" -> {
                    val bytes = call.argument<ByteArray>("bytes") ?: error("bytes are required")
                    controller.source = BytesSource(bytes)
                }
                "resume" -> {
                    controller.setStopForNext(false)
                    controller.resume()
                }
                "pause" -> {
                    controller.setStopForNext(false)
                    controller.pause()
                }
                "stop" -> {
                    ChannelArgs.asLong(call.argument<Any>(ArgumentKey.AudioRefNumber.key))
                    // Reached only after the reference-number filter above has passed or been
                    // bypassed by a zero.
                    controller.stop()
                }
                "release" -> controller.release()
                "seek" -> {
                    // The position is read as Int and passed to seek unchanged. The reply then
                    // carries the controller's ids.
                    val position = call.argument<Int>("position") ?: error("position is required")
                    controller.seek(position)
                    response.success(
                        mapOf(
                            EventKey.ContentId.key to controller.contentId,
                            EventKey.AudioRefNumber.key to controller.audioRefNumber,
                        ),
                    )
                    return
                }
                "setVolume" -> {
                    val volume = call.argument<Double>("volume") ?: error("volume is required")
                    controller.setVolume(volume.toFloat())
                    response.success(
                        mapOf(
                            EventKey.ContentId.key to controller.contentId,
                            EventKey.AudioRefNumber.key to controller.audioRefNumber,
                        ),
                    )
                    return
                }
                "setBalance" -> {
                    val balance = call.argument<Double>("balance") ?: error("balance is required")
                    controller.setBalance(balance.toFloat())
                    response.success(
                        mapOf(
                            EventKey.ContentId.key to controller.contentId,
                            EventKey.AudioRefNumber.key to controller.audioRefNumber,
                        ),
                    )
                    return
                }
                "getDuration" -> {
                    // A null duration is reported as 0.
                    response.success(
                        mapOf(
                            EventKey.ContentId.key to controller.contentId,
                            EventKey.Duration.key to (controller.durationMilliseconds ?: 0),
                            EventKey.AudioRefNumber.key to controller.audioRefNumber,
                        ),
                    )
                    return
                }
                "getCurrentPosition" -> {
                    // The live position takes priority over currentPosition. When both are null,
                    // the reply is success(null) instead of a map.
                    val position = controller.livePositionMilliseconds ?: controller.currentPosition?.toLong()
                    if (position == null) {
                        response.success(null)
                        return
                    }
                    response.success(
                        mapOf(
                            EventKey.ContentId.key to controller.contentId,
                            EventKey.AudioRefNumber.key to controller.audioRefNumber,
                            EventKey.PositionMs.key to position,
                            EventKey.LiveStreamTimestamp.key to controller.liveStreamTimestamp,
                            EventKey.IsAdPlaying.key to controller.isAdPlaying,
                        ),
                    )
                    return
                }
                PlayerMethod.UpdateLiveStreamInfo.methodName -> {
                    val contentId = call.argument<String>(ArgumentKey.ContentId.key)!!
                    // Both ids are required. The earlier reference-number filter has already
                    // rejected a missing audioRefNumber, so a missing contentId is the remaining
                    // null failure here.
                    val audioRefNumber = ChannelArgs.asLong(call.argument<Any>(ArgumentKey.AudioRefNumber.key))!!
                    controller.updateLiveStreamInfo(
                        contentId,
                        audioRefNumber,
                        ChannelArgs.asLong(call.argument<Any>(ArgumentKey.BaseTimeMs.key)),
                        ChannelArgs.asLong(call.argument<Any>(ArgumentKey.ElapsedTimeMs.key)),
                    )
                    response.success(
                        mapOf(
                            EventKey.ContentId.key to contentId,
                            EventKey.AudioRefNumber.key to audioRefNumber,
                        ),
                    )
                    return
                }
                PlayerMethod.GetAudioRecording.methodName -> {
                    response.success(mapOf(EventKey.Allowed.key to controller.isAudioRecordingAllowed))
                    return
                }
                PlayerMethod.SetAudioRecording.methodName -> {
                    // The allowed state changes only on API 29 (Q) and above. Below that, the
                    // reply still reports the controller's current value.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        controller.setAudioRecordingAllowed(call.argument<Boolean>(ArgumentKey.Allow.key) ?: false)
                    }
                    response.success(mapOf(EventKey.Allowed.key to controller.isAudioRecordingAllowed))
                    return
                }
                PlayerMethod.SetOffTimer.methodName -> {
                    // A missing or non-numeric minutes value is ignored, but the reply is still
                    // success(null).
                    val minutes = ChannelArgs.asLong(call.argument<Any>(ArgumentKey.Minutes.key))
                    if (minutes != null) {
                        controller.setOffTimer(minutes)
                    }
                    response.success(null)
                    return
                }
                PlayerMethod.CancelOffTimer.methodName -> {
                    controller.cancelOffTimer()
                    response.success(null)
                    return
                }
                PlayerMethod.SetNetworkTimeout.methodName -> {
                    val timeout = call.argument<Int>("timeout") ?: error("timeout is required")
                    // Zero and negative values are rejected. For example, a timeout of 0 yields an
                    // AndroidAudioError whose details carry {"duration": 0}, and setNetworkTimeout
                    // is not called.
                    if (timeout <= 0) {
                        val exception: PlayerException = UnknownException(
                            message = "duration parameter is invalid",
                            detail = mapOf("duration" to timeout),
                        )
                        response.error("AndroidAudioError", exception.message, exception.toDetailMap())
                        return
                    }
                    controller.setNetworkTimeout(timeout)
                    response.success(null)
                    return
                }
                "setReleaseMode" -> {
                    // Uses only the text after the last '.', converts it with
                    // ChannelArgs.toConstantCase, then calls valueOf. An unmatched name throws
                    // IllegalArgumentException, which the catch below reports.
                    val releaseMode = call.argument<String>("releaseMode")?.let { value ->
                        ReleaseMode.valueOf(ChannelArgs.toConstantCase(value.split('.').last()))
                    } ?: error("releaseMode is required")
                    controller.releaseMode = releaseMode
                }
                "setPlayerMode" -> {
                    val playerMode = call.argument<String>("playerMode")?.let { value ->
                        PlayerMode.valueOf(ChannelArgs.toConstantCase(value.split('.').last()))
                    } ?: error("playerMode is required")
                    // Only LOW_LATENCY emits an error event. Any other mode is accepted without
                    // changing the controller, and the reply is success(1) either way.
                    if (playerMode == PlayerMode.LOW_LATENCY) {
                        controller.handleError("AndroidAudioError", "PlayerMode LowLatency is not supported for Exoplayer", null)
                    }
                }
                "setAudioContext" -> controller.updateAudioContext(ChannelArgs.audioContext(call))
                "emitLog" -> {
                    val message = call.argument<String>("message") ?: error("message is required")
                    controller.handleLog(message)
                }
                "emitError" -> {
                    val code = call.argument<String>("code") ?: error("code is required")
                    val message = call.argument<String>("message") ?: error("message is required")
                    controller.handleError(code, message, null)
                }
                "dispose" -> {
                    // Disposes the controller, then removes it and any queued headers, so later
                    // calls with this id fail in player().
                    controller.dispose()
                    players.remove(playerId)
                    pendingHeaders.remove(playerId)
                }
                else -> {
                    // Returns so the shared success(1) below does not follow notImplemented.
                    response.notImplemented()
                    return
                }
            }
            // Single reply for every branch that does not answer and return on its own.
            response.success(1)
        } catch (e: Exception) {
            // Catches Exception only. Errors thrown here go on to invokeSafely.
            response.error("AndroidAudioError", e.message, e)
        }
    }

    private fun globalMethodHandler(call: MethodCall, response: MethodChannel.Result) {
        when (call.method) {
            "init" -> {
                // Disposes and forgets every player. Queued headers in pendingHeaders are kept.
                players.values.forEach { player: PlayerController ->
                    player.dispose()
                }
                players.clear()
                response.success(1)
            }
            "setAudioContext" -> {
                // Stores the new default for later "create" calls and applies audio mode and
                // speakerphone to the AudioManager right away. Existing players keep the context
                // they were given.
                audioContextConfig = ChannelArgs.audioContext(call)
                val audioManager: AudioManager = this.audioManager
                audioManager.mode = audioContextConfig.audioMode
                audioManager.isSpeakerphoneOn = audioContextConfig.isSpeakerphoneOn
                response.success(1)
            }
            "emitLog" -> {
                val message = call.argument<String>("message") ?: error("message is required")
                sendLog(message)
                response.success(1)
            }
            "emitError" -> {
                val code = call.argument<String>("code") ?: error("code is required")
                val message = call.argument<String>("message") ?: error("message is required")
                sendGlobalError(code, message, null)
                response.success(1)
            }
            else -> response.notImplemented()
        }
    }

    /**
     * Last-resort wrapper. Any Throwable from the handler, including lookup failures outside
     * methodHandler's own try, is answered with response.error.
     */
    private fun invokeSafely(
        call: MethodCall,
        response: MethodChannel.Result,
        handler: (MethodCall, MethodChannel.Result) -> Unit,
    ) {
        try {
            handler(call, response)
        } catch (e: Throwable) {
            response.error("Unexpected AndroidAudioError", e.message, e)
        }
    }

    /**
     * There are three outcomes. A missing key gives an empty map, a key with a null value gives
     * null, and otherwise every value is cast to String, so a non-String value throws
     * ClassCastException, which invokeSafely reports.
     */
    private fun getHeaders(call: MethodCall, key: String): Map<String, String>? {
        if (!call.hasArgument(key)) {
            return emptyMap()
        }
        val headers = call.argument<Map<String, Any?>>(key) ?: return null
        return headers.mapValues { (_, value) -> value as String }
    }

    /**
     * success, error, notImplemented and the 6000 ms timeout all compete for the same
     * AtomicBoolean. Only the first to flip it calls callback, and each reply path cancels the
     * pending timeout.
     */
    private fun requestAuthToken(callback: (AuthResult) -> Unit) {
        val mainHandler = Handler(Looper.getMainLooper())
        val completed = AtomicBoolean(false)
        val timeout = Runnable { completeOnce(completed, callback) }
        mainHandler.postDelayed(timeout, 6000L)
        appApiMethods.invokeMethod("getAuthToken", null, object : MethodChannel.Result {
            override fun success(result: Any?) {
                if (!completed.compareAndSet(false, true)) {
                    return
                }
                mainHandler.removeCallbacks(timeout)
                (result as? String)?.let { token -> token.isBlank() }
                // A non-String result is delivered as Success(null), not as a failure.
                callback(AuthResult.Success(result as? String))
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                if (!completed.compareAndSet(false, true)) {
                    return
                }
                mainHandler.removeCallbacks(timeout)
                errorDetails?.toString()
                callback(AuthResult.Failure(errorCode, errorMessage, errorDetails))
            }

            override fun notImplemented() {
                if (!completed.compareAndSet(false, true)) {
                    return
                }
                mainHandler.removeCallbacks(timeout)
                callback(AuthResult.Failure("get_auth_token_not_implemented", "getAuthToken not implemented"))
            }
        })
    }

    /**
     * Run by the delayed timeout. It loses to any channel reply that already set the flag.
     */
    private fun completeOnce(completed: AtomicBoolean, callback: (AuthResult) -> Unit) {
        if (!completed.compareAndSet(false, true)) {
            return
        }
        callback(AuthResult.TimedOut)
    }

    /**
     * On API 33 (Tiramisu) and above, a runtime receiver must declare whether it is exported.
     * RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
     */
    private fun registerStateReceiver() {
        if (receiversRegistered) {
            return
        }
        val filter = IntentFilter("jp.solvolor.audioplayers.ACTION_TASK_REMOVED_STOP")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("DEPRECATION")
            context.registerReceiver(stateReceiver, filter)
        }
        receiversRegistered = true
    }

    private fun unregisterStateReceiver() {
        if (!receiversRegistered) {
            return
        }
        // runCatching absorbs the IllegalArgumentException Android throws for a receiver that is
        // not registered. The flag is reset either way.
        runCatching {
            context.unregisterReceiver(stateReceiver)
        }
        receiversRegistered = false
    }

    /**
     * Runs inline when already on the main looper. Otherwise it posts to a new main-looper
     * Handler, so the action runs later and asynchronously.
     */
    private fun runOnMainThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            Handler(Looper.getMainLooper()).post { action() }
        }
    }

    /**
     * The wire names sent to Dart. PlayerState.None is reported as "stopped".
     */
    private fun playerStateName(state: PlayerState): String = when (state) {
        PlayerState.Playing -> "playing"
        PlayerState.Paused -> "paused"
        PlayerState.Buffering -> "buffering"
        PlayerState.Completed -> "completed"
        PlayerState.None -> "stopped"
    }

    /**
     * Logs that belong to no player go on the global event channel. The overload below uses the
     * player's own bridge.
     */
    fun sendLog(message: String) {
        globalEvents.sendEvent("audio.onLog", hashMapOf("value" to message))
    }

    fun sendGlobalError(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
        globalEvents.error(errorCode, errorMessage, errorDetails)
    }

    fun sendLog(player: PlayerController, message: String) {
        player.bridge.sendEvent("audio.onLog", hashMapOf("value" to message))
    }

    fun sendError(player: PlayerController, errorCode: String?, errorMessage: String?, errorDetails: Any?) {
        player.bridge.error(errorCode, errorMessage, errorDetails)
    }

    /**
     * For a Podcast with a null or non-positive duration, nothing is sent. Otherwise live streams
     * and null durations report 0. For example, a non-live Podcast at 120000 sends 120000, and a
     * live Radio stream sends 0.
     */
    fun sendDuration(player: PlayerController) {
        val durationMilliseconds = player.durationMilliseconds
        if (player.contentType == ContentType.Podcast && (durationMilliseconds == null || durationMilliseconds <= 0)) {
            player.contentId
            player.audioRefNumber
            return
        }
        val safeDuration = if (!player.isLive && durationMilliseconds != null) {
            durationMilliseconds
        } else {
            0
        }
        player.bridge.sendEvent(
            "audio.onDuration",
            hashMapOf(
                "duration" to safeDuration,
                EventKey.ContentId.key to player.contentId,
                EventKey.AudioRefNumber.key to player.audioRefNumber,
            ),
        )
    }

    /**
     * File is sent as an empty string and Streaming as "live".
     */
    fun sendAudioType(player: PlayerController, contentId: String, audioRefNumber: Long, audioType: AudioType) {
        val value = when (audioType) {
            AudioType.File -> ""
            AudioType.Streaming -> "live"
        }
        player.bridge.sendEvent(
            PlayerEvent.OnAudioType.eventName,
            mapOf(
                EventKey.ContentId.key to contentId,
                EventKey.AudioRefNumber.key to audioRefNumber,
                EventKey.AudioType.key to value,
            ),
        )
    }

    fun sendComplete(player: PlayerController) {
        player.bridge.sendEvent(
            "audio.onComplete",
            hashMapOf(
                EventKey.ContentId.key to player.contentId,
                EventKey.AudioRefNumber.key to player.audioRefNumber,
            ),
        )
    }

    fun sendSeekComplete(player: PlayerController) {
        player.bridge.sendEvent(
            "audio.onSeekComplete",
            hashMapOf(
                EventKey.ContentId.key to player.contentId,
                EventKey.AudioRefNumber.key to player.audioRefNumber,
            ),
        )
    }

    fun sendPrepared(player: PlayerController, isPrepared: Boolean) {
        val currentContentId = player.contentId
        val currentAudioRefNumber = player.audioRefNumber
        player.bridge.sendEvent(
            "audio.onPrepared",
            hashMapOf(
                "isPrepared" to isPrepared,
                EventKey.ContentId.key to currentContentId,
                EventKey.AudioRefNumber.key to currentAudioRefNumber,
            ),
        )
    }

    fun sendInterrupted(player: PlayerController, contentId: String, audioRefNumber: Long, interrupted: Boolean) {
        player.bridge.sendEvent(
            PlayerEvent.OnInterrupted.eventName,
            mapOf(
                EventKey.ContentId.key to contentId,
                EventKey.AudioRefNumber.key to audioRefNumber,
                EventKey.Interrupted.key to interrupted,
            ),
        )
    }

    fun sendLostAudioFocus(player: PlayerController) {
        player.bridge.sendEvent(PlayerEvent.OnLostAudioFocus.eventName)
    }

    /**
     * Only the Radio and Podcast branches send a state event. The state is converted to its wire
     * name by playerStateName.
     */
    fun sendPlayerState(player: PlayerController, contentId: String, audioRefNumber: Long, state: PlayerState, contentType: ContentType) {
        val stateString = playerStateName(state)
        when (contentType) {
            ContentType.Radio, ContentType.Podcast ->
                player.bridge.sendEvent(
                    PlayerEvent.OnPlayerStateChanged.eventName,
                    mapOf(
                        EventKey.ContentId.key to contentId,
                        EventKey.AudioRefNumber.key to audioRefNumber,
                        EventKey.PlayerState.key to stateString,
                    ),
                )
        }
    }

    /**
     * Fields are passed through as given. Nullable timestamp and position values are sent as null
     * entries.
     */
    fun sendCurrentPosition(player: PlayerController, contentId: String, audioRefNumber: Long, liveStreamTime: Long?, position: Long?, isAdPlaying: Boolean) {
        player.bridge.sendEvent(
            PlayerEvent.OnCurrentPosition.eventName,
            mapOf(
                EventKey.ContentId.key to contentId,
                EventKey.AudioRefNumber.key to audioRefNumber,
                EventKey.LiveStreamTimestamp.key to liveStreamTime,
                EventKey.PositionMs.key to position,
                EventKey.IsAdPlaying.key to isAdPlaying,
            ),
        )
    }

    /**
     * The error is flattened with toDetailMap, or sent as null when absent.
     */
    fun sendPlaybackFailed(player: PlayerController, contentId: String, audioRefNumber: Long, error: PlayerException?, url: String?) {
        player.bridge.sendEvent(
            PlayerEvent.OnPlaybackFailed.eventName,
            mapOf(
                EventKey.ContentId.key to contentId,
                EventKey.AudioRefNumber.key to audioRefNumber,
                EventKey.Error.key to error?.toDetailMap(),
                "url" to url,
            ),
        )
    }

    fun sendPausedByOffTimer(player: PlayerController, contentId: String, audioRefNumber: Long) {
        player.bridge.sendEvent(
            PlayerEvent.OnPausedByOffTimer.eventName,
            mapOf(
                EventKey.ContentId.key to contentId,
                EventKey.AudioRefNumber.key to audioRefNumber,
            ),
        )
    }

    /**
     * The event body is exactly result.toMap(), with no ids added here.
     */
    fun sendSourceUrl(player: PlayerController, result: SourceUrlResult) {
        player.bridge.sendEvent(PlayerEvent.OnSourceUrlResult.eventName, result.toMap())
    }

    /**
     * The error is flattened with toDetailMap, or sent as null when absent.
     */
    fun sendPreloadResult(player: PlayerController, contentId: String, audioRefNumber: Long, success: Boolean, url: String?, error: PlayerException?) {
        player.bridge.sendEvent(
            PlayerEvent.OnPreloadResult.eventName,
            mapOf(
                EventKey.ContentId.key to contentId,
                EventKey.AudioRefNumber.key to audioRefNumber,
                "success" to success,
                "url" to url,
                EventKey.Error.key to error?.toDetailMap(),
            ),
        )
    }

    fun sendAdTracking(player: PlayerController, contentId: String, audioRefNumber: Long, eventAdTrackingPaths: List<String>) {
        player.bridge.sendEvent(
            PlayerEvent.OnAdTracking.eventName,
            mapOf(
                EventKey.ContentId.key to contentId,
                EventKey.AudioRefNumber.key to audioRefNumber,
                "urls" to eventAdTrackingPaths,
            ),
        )
    }

    /**
     * Sends the companion fields of the ad entry, with the entry's start date as the timestamp.
     */
    fun sendCompanionImg(player: PlayerController, contentId: String, audioRefNumber: Long, entry: AdEntry, contentType: ContentType) {
        contentType.toString()
        entry.adId
        entry.companionImagePath
        entry.companionImageTracking.size
        entry.companionClickTracking.size
        player.bridge.sendEvent(
            PlayerEvent.OnCompanionImg.eventName,
            mapOf(
                EventKey.ContentId.key to contentId,
                EventKey.AudioRefNumber.key to audioRefNumber,
                EventKey.AdId.key to entry.adId,
                "companionImgPath" to entry.companionImagePath,
                "companionLink" to entry.companionLink,
                "companionImgTracking" to entry.companionImageTracking,
                "companionClickTracking" to entry.companionClickTracking,
                "timestamp" to entry.startDate.time,
            ),
        )
    }

    /**
     * The cue carries no player reference. The target is resolved by findPlayerForCue, and the cue
     * is dropped silently when no player matches.
     */
    fun sendCuePoint(cueEvent: CueEvent) {
        val player = findPlayerForCue(cueEvent) ?: return
        player.bridge.sendEvent(PlayerEvent.OnCuePoint.eventName, cueEvent.toMap())
    }

    fun sendAdReplacement(
        player: PlayerController,
        contentId: String,
        audioRefNumber: Long,
        replacing: Boolean,
        duration: Double,
        contentType: ContentType,
        adRollType: AdRollType,
        adId: String,
    ) {
        player.bridge.sendEvent(
            PlayerEvent.OnAdReplacement.eventName,
            mapOf(
                EventKey.ContentId.key to contentId,
                EventKey.AudioRefNumber.key to audioRefNumber,
                "replacing" to replacing,
                "duration" to duration,
                EventKey.ContentType.key to contentType.value,
                EventKey.AdRollType.key to adRollType.value,
                EventKey.AdId.key to adId,
            ),
        )
    }

    fun sendMediaListComplete(
        player: PlayerController,
        contentId: String,
        revision: Int,
        mediaList: String,
        contentType: ContentType,
        mediaListUrl: String?,
    ) {
        player.bridge.sendEvent(
            PlayerEvent.OnLoadMediaListComplete.eventName,
            mapOf(
                EventKey.ContentId.key to contentId,
                EventKey.Revision.key to revision,
                EventKey.MediaList.key to mediaList,
                EventKey.ContentType.key to contentType.value,
                "mediaListUrl" to mediaListUrl,
            ),
        )
    }

    /**
     * Each boundary selects its own tracking list from the entry, and trackingType is sent as
     * boundary.trackingType.
     */
    fun sendAdBoundary(player: PlayerController, contentId: String, audioRefNumber: Long, entry: AdEntry, boundary: AdBoundary, liveStreamTime: Long) {
        val trackingPaths = when (boundary) {
            AdBoundary.End -> entry.trackingEventEnd
            AdBoundary.First -> entry.trackingEventFq
            AdBoundary.Second -> entry.trackingEventMp
            AdBoundary.Start -> entry.trackingEventStart
            AdBoundary.Third -> entry.trackingEventTq
        }
        player.bridge.sendEvent(
            PlayerEvent.OnAdTet.eventName,
            mapOf(
                EventKey.ContentId.key to contentId,
                EventKey.AudioRefNumber.key to audioRefNumber,
                EventKey.AdId.key to entry.adId,
                "trackingType" to boundary.trackingType,
                "urls" to trackingPaths,
                "timestamp" to liveStreamTime,
            ),
        )
        // The start boundary also reports the impression URLs.
        if (boundary == AdBoundary.Start) {
            // A second event on the same name carries the impression URLs with trackingType
            // "Impression", so a Start boundary sends two events.
            player.bridge.sendEvent(
                PlayerEvent.OnAdTet.eventName,
                mapOf(
                    EventKey.ContentId.key to contentId,
                    EventKey.AudioRefNumber.key to audioRefNumber,
                    EventKey.AdId.key to entry.adId,
                    "trackingType" to "Impression",
                    "urls" to entry.impressions,
                    "timestamp" to liveStreamTime,
                ),
            )
        }
    }

    fun sendAdvance(player: PlayerController, contentId: String, audioRefNumber: Long) {
        player.bridge.sendEvent(
            PlayerEvent.OnAdvance.eventName,
            mapOf(
                EventKey.ContentId.key to contentId,
                EventKey.AudioRefNumber.key to audioRefNumber,
            ),
        )
    }

    /**
     * A player matches on equal contentId plus equal reference numbers, with zero on either side
     * treated as matching. If several players match, the first in ConcurrentHashMap iteration
     * order wins, and that order is not defined.
     */
    private fun findPlayerForCue(cueEvent: CueEvent): PlayerController? {
        return players.values.firstOrNull { player ->
            player.contentId == cueEvent.contentId &&
                (cueEvent.audioRefNumber == 0L ||
                    player.audioRefNumber == 0L ||
                    player.audioRefNumber == cueEvent.audioRefNumber)
        }
    }

    companion object
}
