/*
 * Checks the application and its main activity under Robolectric: fonts, forced light mode, the
 * React host's modules and paths, the call-screen window flags, splash and theme colours, and the
 * AppMinimize and RingtonePlayer native modules. Native methods are called by name through the
 * React host. Each MediaPlayer created during a test is collected through a ShadowMediaPlayer
 * listener, so a test can find the players those modules start and follow their state as the main
 * looper advances.
 */
package com.bratelix

import android.app.KeyguardManager
import android.content.Context
import android.graphics.Color
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Looper
import android.util.TypedValue
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDelegate
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.views.text.ReactFontManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
  private val app: MainApplication = RuntimeEnvironment.getApplication() as MainApplication
  private val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
  private val players = mutableListOf<MediaPlayer>()

  @Before
  fun setUp() {
    // Every data source reports 400 ms of media and no preparation delay, so playback completes
    // after 400 ms of looper time; the beep test idles 500 ms to pass that end.
    ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(400, 0) }
    // Players created inside the native module are collected here too, which is how playing() sees
    // them.
    ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
    audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0)
    // Robolectric's keyguard calls a null dismiss callback unless the keyguard is locked.
    shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
  }

  private fun call(module: String, method: String, vararg args: Any) =
      app.reactHost.callNativeMethod(module, method, *args)

  private fun state(player: MediaPlayer) = shadowOf(player).state

  /**
   * Only players in the STARTED state count; stopped, completed and released ones are left out.
   */
  private fun playing() = players.filter { state(it) == ShadowMediaPlayer.State.STARTED }

  /**
   * Reads the colour the current theme gives the window background, so the light and night tests
   * can compare it with a plain colour.
   */
  private fun windowBackground(activity: MainActivity): Int {
    val value = TypedValue()
    activity.theme.resolveAttribute(android.R.attr.windowBackground, value, true)
    return activity.getColor(value.resourceId)
  }

  @Test
  fun appStartRegistersFontsForcesLightModeAndLoadsReactNative() {
    assertNotNull(ReactFontManager.getInstance().getTypeface("SF Pro Display"))
    assertNotNull(ReactFontManager.getInstance().getTypeface("SF Pro Text"))
    // MODE_NIGHT_NO is the app-wide default night mode, which application start is expected to
    // have set.
    assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    assertTrue(ReactNativeApplicationEntryPoint.isLoaded())
  }

  @Test
  fun reactHostHoldsTheAppPackagesAfterTheAutolinkedOnes() {
    val host = app.reactHost
    // The key order is compared too, so adding, dropping or reordering a package fails this check.
    assertEquals(listOf("AppMinimize", "RingtonePlayer"), host.nativeModules.keys.toList())
    assertEquals("index", host.jsMainModulePath)
    assertEquals("assets://index.android.bundle", host.jsBundleFilePath)
  }

  @Test
  fun mainScreenIsACallScreenWithSplashAndTheLightTheme() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    assertEquals("BrateLix", activity.reactActivityDelegate.mainComponentName)
    assertEquals(Color.TRANSPARENT, activity.window.statusBarColor)
    // Kotlin's infix and binds tighter than !=, so the flag is masked first and then compared with
    // zero.
    assertTrue(activity.window.attributes.flags and
        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS != 0)
    assertTrue(shadowOf(activity).showWhenLocked)
    assertTrue(shadowOf(activity).turnScreenOn)
    // setup() has run create, start and resume, and the splash dialog must still be showing
    // afterwards.
    assertTrue(ShadowDialog.getLatestDialog().isShowing)
    assertEquals(Color.WHITE, windowBackground(activity))
  }

  @Test
  @Config(qualifiers = "night")
  fun mainScreenTakesTheDarkThemeInNightMode() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    assertEquals(Color.BLACK, windowBackground(activity))
  }

  @Test
  fun minimizeMovesTheCurrentActivityTaskToBackAndNeedsOne() {
    // No activity exists yet, so this first call must return without failing and moves nothing.
    call("AppMinimize", "minimize")
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    // The second call runs with the activity resumed, which is the one whose task must go to the
    // back.
    call("AppMinimize", "minimize")
    assertTrue(shadowOf(controller.get()).isTaskMovedToBack)
    // After a pause the React context holds no current activity.
    controller.pause()
    assertNull(app.reactHost.reactContext.currentActivity)
  }

  @Test
  fun ringtonePlaysLoopingAsARingtoneAndAReplayStopsTheFirst() {
    call("RingtonePlayer", "play")
    // single() fails unless exactly one player is playing.
    val first = playing().single()
    assertTrue(first.isLooping)
    assertEquals(AudioAttributes.USAGE_NOTIFICATION_RINGTONE, shadowOf(first).audioAttributes.usage)

    call("RingtonePlayer", "play")
    // A second play leaves only one playing player, and it is a new one, so the first was stopped
    // rather than reused.
    val second = playing().single()
    assertTrue(second !== first)

    call("RingtonePlayer", "stop")
    assertTrue(playing().isEmpty())
  }

  @Test
  fun callBeepPlaysOnTheEarpieceAndReplaysThreeSecondsAfterEachEnd() {
    val earpiece = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build()
    shadowOf(audio).addAvailableCommunicationDevice(earpiece, true)
    call("RingtonePlayer", "playCallBeep")
    val beep = playing().single()
    // Starting the beep switches the audio mode to communication and routes it to the registered
    // earpiece.
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
    assertEquals(earpiece, audio.communicationDevice)
    assertEquals(ShadowMediaPlayer.State.STARTED, state(beep))

    // 500 ms passes the 400 ms media length, so the beep has completed.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, state(beep))
    // 3000 ms more reaches 3500 ms, 3100 ms after the end at 400 ms, so the replay queued three
    // seconds after the end has started the same player again.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
    assertEquals(ShadowMediaPlayer.State.STARTED, state(beep))

    call("RingtonePlayer", "stopCallBeep")
    // END means the player was released, not only stopped.
    assertEquals(ShadowMediaPlayer.State.END, state(beep))
  }

  @Test
  fun stopCallBeepCancelsTheQueuedReplay() {
    call("RingtonePlayer", "playCallBeep")
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    // After the beep completes, a task is queued on the main looper: the pending replay.
    assertTrue(shadowOf(Looper.getMainLooper()).nextScheduledTaskTime > Duration.ZERO)
    call("RingtonePlayer", "stopCallBeep")
    // ZERO means the looper holds no queued task, so stopping removed the replay.
    assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
  }

  @Test
  fun beepSpeakerPicksTheSpeakerDeviceOrFallsBackToTheSpeakerFlag() {
    // No speaker device is registered yet, so no communication device is chosen and the
    // speakerphone flag is set instead.
    call("RingtonePlayer", "setBeepSpeakerOn", true)
    assertNull(audio.communicationDevice)
    assertTrue(audio.isSpeakerphoneOn)

    val speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()
    shadowOf(audio).addAvailableCommunicationDevice(speaker, true)
    call("RingtonePlayer", "setBeepSpeakerOn", true)
    // Once a built-in speaker is available, it is chosen as the communication device.
    assertEquals(speaker, audio.communicationDevice)
    call("RingtonePlayer", "setBeepSpeakerOn", false)
    assertFalse(audio.isSpeakerphoneOn)
  }
}
