/*
 * Plays notification sounds and voice prompts through one shared SoundPool. initSoundPool must run
 * first: it builds the pool and loads each raw resource into soundIDs in the order of the Sound
 * enum, so a Sound's ordinal indexes its loaded sample. Callers pass a raw resource ID to
 * playSong, which maps it to a Sound and plays either the pooled sample or, for unknown IDs, a
 * system ringtone. release frees the pool, and calling initSoundPool again rebuilds both the pool
 * and the list.
 */
package sedi.driverclient

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.media.SoundPool
import android.net.Uri
import android.os.Build
import ru.dobrimir.driver.R
import sedi.configuration.Prefs

class SoundManager(val context: Context) {
    /**
     * Each entry's ordinal must match its position in the load sequence of initSoundPool; DEFAULT
     * is last and has no loaded sample.
     */
    enum class Sound {
        BEST_PRICE,
        NO_BEST_PRICE,
        SOUND_DRIVERGROUP_ORDER,
        SOUND_KNOCK,
        SOUND_MESSAGE,
        VOICE_MESSAGE,
        VOICE_APPOINTED,
        VOICE_GREETING,
        VOICE_NEW_RUSH_ORDER_GROUP,
        VOICE_NEW_RUSH_ORDER,
        VOICE_NEWAUCTION,
        VOICE_PRELIM_ANOTER_DAY,
        VOICE_PRELIM_ANOTER_DAY_GROUP,
        VOICE_PRELIM_TODAY,
        VOICE_PRELIM_TODAY_GROUP,
        VOICE_THANKS,
        VOICE_PRELIM_YOUR_CUSTOMER,
        VOICE_RUSH_YOUR_CUSTOMER,
        SOUND_NEWAUCTION,
        DEFAULT
    }

    companion object {

        private var sInstance: SoundManager? = null

        /**
         * Lazily creates one instance with the first context given; later calls return it and
         * ignore their context argument.
         */
        fun getInstance(context: Context): SoundManager {
            if (sInstance == null) {
                sInstance = SoundManager(context)
            }
            return sInstance!!
        }
    }

    private lateinit var soundPool: SoundPool
    /**
     * Sample IDs returned by SoundPool.load, indexed by Sound ordinal.
     */
    private lateinit var soundIDs: ArrayList<Int>


    private fun initSoundList() {
        soundIDs = ArrayList()
    }

    /**
     * Example: SOUND_KNOCK has ordinal 3, so soundIDs[3], the fourth sample loaded, plays at full
     * volume on both channels without looping.
     */
    private fun playSong(sound: Sound) {
        // DEFAULT has no pool entry, so it plays a ringtone from a fixed media URI instead; if
        // getRingtone returns null, nothing plays.
        if (sound == Sound.DEFAULT) {
            val defaultRingtoneUri: Uri = Uri.parse("content://media/internal/audio/media/122")
            val defaultRingtone: Ringtone? = RingtoneManager.getRingtone(context, defaultRingtoneUri)
            defaultRingtone?.play()
        } else
            soundPool.play(soundIDs[sound.ordinal], 1f, 1f, 1, 0, 1f) //prio, loop, rate
    }

    /**
     * Entry point for callers: takes a raw resource ID, e.g. R.raw.sound_knock, which resolves to
     * SOUND_KNOCK.
     */
    fun playSong(soundId: Int) {
        playSong(convertSoundIDToSound(soundId))
    }


    fun initSoundPool() {

        // Newer platform versions get a builder with notification usage and sonification content
        // type; older ones use the stream-type constructor. Both allow up to 21 streams at once.
        if (Build.VERSION.SDK_INT > 22) {
            val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            soundPool = SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(21)
                    .build()
        } else
            soundPool = SoundPool(21, AudioManager.STREAM_NOTIFICATION, 100)

        initSoundList()

        // Load order must follow the Sound enum exactly; reordering or inserting a line without
        // changing the enum makes playSong play the wrong sample.
        soundIDs.add(soundPool.load(context, R.raw.bestprice, 1))
        soundIDs.add(soundPool.load(context, R.raw.notbestprice, 1))
        soundIDs.add(soundPool.load(context, R.raw.sound_drivergroup_order, 1))
        soundIDs.add(soundPool.load(context, R.raw.sound_knock, 1))
        soundIDs.add(soundPool.load(context, R.raw.sound_message, 1))
        soundIDs.add(soundPool.load(context, R.raw.voice_message, 1))
        soundIDs.add(soundPool.load(context, R.raw.voice_appointed, 1))
        soundIDs.add(soundPool.load(context, R.raw.voice_greeting, 1))
        soundIDs.add(soundPool.load(context, R.raw.voice_new_rush_order_group, 1))
        soundIDs.add(soundPool.load(context, R.raw.voice_new_rush_order, 1))
        soundIDs.add(soundPool.load(context, R.raw.voice_newauction, 1))
        soundIDs.add(soundPool.load(context, R.raw.voice_prelim_anoter_day, 1))
        soundIDs.add(soundPool.load(context, R.raw.voice_prelim_anoter_day_group, 1))
        soundIDs.add(soundPool.load(context, R.raw.voice_prelim_today, 1))
        soundIDs.add(soundPool.load(context, R.raw.voice_prelim_today_group, 1))
        soundIDs.add(soundPool.load(context, R.raw.voice_thanks, 1))
        soundIDs.add(soundPool.load(context, R.raw.voice_prelim_your_customer, 1))
        soundIDs.add(soundPool.load(context, R.raw.voice_rush_your_customer, 1))
        soundIDs.add(soundPool.load(context, R.raw.sound_newauction, 1))
    }


    /**
     * Any ID not listed, including zero or negative values, maps to DEFAULT and so plays the
     * ringtone.
     */
    private fun convertSoundIDToSound(soundId: Int): Sound {
        return when (soundId) {
            R.raw.bestprice -> Sound.BEST_PRICE
            R.raw.notbestprice -> Sound.NO_BEST_PRICE
            R.raw.sound_drivergroup_order -> Sound.SOUND_DRIVERGROUP_ORDER
            R.raw.sound_knock -> Sound.SOUND_KNOCK
            R.raw.sound_message -> Sound.SOUND_MESSAGE
            R.raw.sound_newauction -> Sound.SOUND_NEWAUCTION
            R.raw.voice_appointed -> Sound.VOICE_APPOINTED
            R.raw.voice_greeting -> Sound.VOICE_GREETING
            R.raw.voice_message -> Sound.VOICE_MESSAGE
            R.raw.voice_new_rush_order -> Sound.VOICE_NEW_RUSH_ORDER
            R.raw.voice_new_rush_order_group -> Sound.VOICE_NEW_RUSH_ORDER_GROUP
            R.raw.voice_newauction -> Sound.VOICE_NEWAUCTION
            R.raw.voice_prelim_anoter_day -> Sound.VOICE_PRELIM_ANOTER_DAY
            R.raw.voice_prelim_anoter_day_group -> Sound.VOICE_PRELIM_ANOTER_DAY_GROUP
            R.raw.voice_prelim_today -> Sound.VOICE_PRELIM_TODAY
            R.raw.voice_prelim_today_group -> Sound.VOICE_PRELIM_TODAY_GROUP
            R.raw.voice_prelim_your_customer -> Sound.VOICE_PRELIM_YOUR_CUSTOMER
            R.raw.voice_rush_your_customer -> Sound.VOICE_RUSH_YOUR_CUSTOMER
            R.raw.voice_thanks -> Sound.VOICE_THANKS
            else -> Sound.DEFAULT
        }
    }

    fun playSong(soundId: Int, lang: String) {
        if (soundId > 0 && !Prefs.getString("LANGUAGE").equals("ru", ignoreCase = true)) {

        }

    }


    // Call this to clean up!
    fun release() {
        // soundPool is lateinit, so calling this before initSoundPool throws
        // UninitializedPropertyAccessException.
        soundPool.release()
    }
}
