/*
 * Plays theme sound effects through one lazily created SoundPool shared by all callers. load must
 * run first for a raw id, since play and playSound return 0 for ids that are not in the map. One
 * looping stream id is remembered so that stopSound can end it, and unload frees a sound and
 * forgets its id.
 */
package com.eltelin.lockmarket.util;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * 主题音效播放：SoundPool，按主题包的raw资源id存取
 */
public final class SoundPlayer
{
    /**
     * Created by pool() on first use and never released here.
     */
    private static SoundPool soundPool;
    /** raw资源id -> SoundPool的声音id */
    private static final SparseIntArray sounds = new SparseIntArray();
    /**
     * Stream id of the latest looping playback; 0 after stopSound.
     */
    private static int loopStream;


    private static SoundPool pool()
    {
        // Up to 4 simultaneous streams on the system stream; the last argument 0 is the
        // sample-rate quality.
        if (soundPool == null)
        {
            soundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 0);
        }
        return soundPool;
    }

    /**
     * 从当前主题包（ResourceUtils.themeResources）载入raw音效
     * @param pkg 主题包名
     * @param rawId raw资源id
     */
    public static void load(String pkg, int rawId)
    {
        Resources res = ResourceUtils.themeResources;
        // Skips the load when no theme resources are set, the id is 0, or the id is already
        // loaded, so repeated loads of one id create no duplicate pool entries.
        if (res == null || rawId == 0 || sounds.indexOfKey(rawId) >= 0)
        {
            return;
        }
        try
        {
            AssetFileDescriptor afd = res.openRawResourceFd(rawId);
            // SoundPool loads asynchronously, so play right after load may not sound yet. The
            // descriptor can be closed once load has returned.
            sounds.put(rawId, pool().load(afd, 1));
            afd.close();
        }
        catch (Exception e)
        {
            Logger.error("SoundPlayer", "load " + pkg + "/" + rawId + ": " + e.getMessage());
        }
    }

    /**
     * @return 播放流id，没有载入时为0
     */
    public static int play(int rawId)
    {
        return playSound(rawId, false);
    }

    public static int playSound(int rawId, boolean loop)
    {
        // SparseIntArray.get yields 0 for a missing key, which doubles as "not loaded".
        int soundId = sounds.get(rawId);
        if (soundId == 0)
        {
            return 0;
        }
        // A loop count of -1 repeats until stopped, and 0 plays once. Volumes are 1, priority 1,
        // rate 1.
        int stream = pool().play(soundId, 1f, 1f, 1, loop ? -1 : 0, 1f);
        if (loop)
        {
            // A second looping call overwrites this, so only the newest loop can be stopped
            // through stopSound.
            loopStream = stream;
        }
        return stream;
    }

    public static void stop(int streamId)
    {
        if (soundPool != null)
        {
            soundPool.stop(streamId);
        }
    }

    /**
     * 停止循环播放的音效
     */
    public static void stopSound()
    {
        stop(loopStream);
        loopStream = 0;
    }

    public static void unload(int rawId)
    {
        int soundId = sounds.get(rawId);
        // Unloading an id that was never loaded does nothing.
        if (soundId != 0)
        {
            pool().unload(soundId);
            sounds.delete(rawId);
        }
    }
}
