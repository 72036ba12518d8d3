/*
 * Native module RingtonePlayer with two separate sounds: the system default ringtone on a loop,
 * and a bundled call beep on the voice-communication stream. The beep replays 3000 ms after each
 * finish. Each play method first stops its own sound. Playing the beep and toggling the speaker
 * both switch audio to communication mode and route it to the earpiece or speaker. stopCallBeep,
 * synchronized on the module, cancels pending replays and releases the player.
 */
package com.bratelix

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.IOException

class RingtoneModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  /**
   * Kept so stop can end the looping ringtone; null before play and after stop.
   */
  private var ringtone: Ringtone? = null
  private var callBeepPlayer: MediaPlayer? = null
  /**
   * Main-looper handler that schedules beep replays.
   */
  private val handler = Handler(Looper.getMainLooper())

  override fun getName(): String = "RingtonePlayer"

  @ReactMethod
  fun play() {
    stop()
    val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
    // If getRingtone returns null, ringtone stays null and nothing plays.
    ringtone = RingtoneManager.getRingtone(reactApplicationContext, uri)?.apply {
      audioAttributes = AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        .build()
      isLooping = true
      play()
    }
  }

  @ReactMethod
  fun stop() {
    // Stops only while playing, but always drops the reference.
    ringtone?.takeIf(Ringtone::isPlaying)?.stop()
    ringtone = null
  }

  @ReactMethod
  @Throws(IOException::class)
  fun playCallBeep() {
    stopCallBeep()

    val audioManager = reactApplicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // Communication mode is set before routing so the beep follows call-audio routing to the
    // earpiece.
    audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
    routeCommunicationAudio(audioManager, useSpeaker = false)

    val audioResource =
      reactApplicationContext.resources.openRawResourceFd(R.raw.call_beep)
        ?: return

    callBeepPlayer = MediaPlayer().apply {
      setAudioAttributes(
        AudioAttributes.Builder()
          .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
          .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
          .build()
      )
      setDataSource(
        audioResource.fileDescriptor,
        audioResource.startOffset,
        audioResource.length
      )
      // The descriptor can be closed once setDataSource has returned.
      audioResource.close()
      isLooping = false
      // Replay the beep after a pause once it finishes.
      setOnCompletionListener {
        // Replays 3000 ms after each completion. stopCallBeep clears these posts and, under the
        // same lock, the player, so a replay already running cannot start a released player.
        handler.postDelayed({
          synchronized(this@RingtoneModule) {
            callBeepPlayer?.apply {
              seekTo(0)
              start()
            }
          }
        }, 3000)
      }
      // Prepares synchronously on the calling thread; a failure throws IOException out of the
      // method.
      prepare()
      start()
    }
  }

  @ReactMethod
  fun setBeepSpeakerOn(speakerOn: Boolean) {
    val audioManager = reactApplicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
    routeCommunicationAudio(audioManager, speakerOn)
  }

  private fun routeCommunicationAudio(audioManager: AudioManager, useSpeaker: Boolean) {
    // On Android 12 and later this picks the built-in speaker or earpiece from the available
    // communication devices, and clears any chosen device if none matches.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      val targetDeviceType =
        if (useSpeaker) AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
        else AudioDeviceInfo.TYPE_BUILTIN_EARPIECE

      val targetDevice =
        audioManager.availableCommunicationDevices.firstOrNull { it.type == targetDeviceType }

      if (targetDevice != null) {
        audioManager.setCommunicationDevice(targetDevice)
        return
      }

      audioManager.clearCommunicationDevice()
    }

    // Reached below Android 12, or on 12 and later when no matching device was found.
    @Suppress("DEPRECATION")
    audioManager.isSpeakerphoneOn = useSpeaker
  }

  @ReactMethod
  @Synchronized
  fun stopCallBeep() {
    // A null token removes every pending post on this handler, including queued beep replays.
    handler.removeCallbacksAndMessages(null)
    callBeepPlayer?.apply {
      if (isPlaying) stop()
      // Always releases the native player, whether or not it was still playing.
      release()
    }
    callBeepPlayer = null
  }
}
