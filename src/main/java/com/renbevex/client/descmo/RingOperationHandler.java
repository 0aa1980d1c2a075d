package com.renbevex.client.descmo;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.renbevex.client.R;
import com.renbevex.swm_common.descmo.DescmoHandler;
import com.renbevex.swm_common.descmo.Properties;
import com.renbevex.swm_common.descmo.ResultProperties;

/**
 * Plays a looping sound at maximum music volume for RingLength seconds, then restores the earlier
 * volume.
 */
public class RingOperationHandler extends DescmoProfileHandlerBase {

    public static final String FEATURE_NAME = "Ring";
    private static final String PROP_NAME = "RingLength";

    private int mRingLength = 0;
    /**
     * Static, so a new ring stops whatever another instance is still playing.
     */
    private static MediaPlayer mPlayer;
    /**
     * The music volume from before the ring that raised it, kept while overlapping rings play;
     * -1 while the volume is not raised.
     */
    private static int mOldVolume = -1;

    public RingOperationHandler(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Synchronized because playback threads from different requests share the one static player.
     */
    public static synchronized void stopRing() {
		if (mPlayer != null) {
		    if (mPlayer.isPlaying()) {
				mPlayer.stop();
            }
            mPlayer.release();
			mPlayer = null;
		}
	}

    @Override
    public DescmoHandler.DescmoResult set(String featureName, String methodName, Properties properties) {

        DescmoHandler.DescmoResult result = DescmoHandler.DescmoResult.FAILED;
        Log.d(LOG_TAG, "RingOperationHandler setting...");
        try {
            // A missing or non-integer RingLength makes getInt throw; that is caught and reported
            // as FAILED.
            mRingLength = properties.getInt(PROP_NAME);
            playSoundViaThread();
            result = DescmoHandler.DescmoResult.SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    @Override
    public ResultProperties get(String featureName, String methodName, Properties properties) {
        String inputVal = properties.getString(PROP_NAME);
        Log.d(LOG_TAG, "RingOperationHandler getting...");
        ResultProperties.MapBuilder builder = ResultProperties.MapBuilder.getBuilder(properties);
        builder.put(PROP_NAME, inputVal);
        builder.setResult(DescmoHandler.DescmoResult.SUCCESS);
        return builder.build();
    }

    public void playSoundViaThread() {
        // if ringLength is 0, play nothing
        if (mRingLength <= 0){
            return;
        }

        Thread thread = new Thread(){
            public void run(){
                MediaPlayer player;
                AudioManager audioManager;
                // The shared player and volume change under the lock that stopRing takes.
                synchronized (RingOperationHandler.class) {
                    // Stops any earlier ring first, so two requests never hold two players.
                    RingOperationHandler.stopRing();
                    audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    // A ring that starts while another one raised the volume keeps the volume
                    // saved before that one.
                    if (mOldVolume == -1) {
                        mOldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                    Log.d(LOG_TAG, "Setting RingOperationHandler to Max Volume...");
                    player = mPlayer = MediaPlayer.create(mContext, R.raw.ding);
                    mPlayer.setLooping(true);
                    mPlayer.start();
                }
                try {
                    // For example, RingLength 5 sleeps 5000 ms.
                    Thread.sleep(mRingLength*1000);
                } catch (Exception ei) {
                    Log.e(LOG_TAG, android.util.Log.getStackTraceString(ei));
                }
                synchronized (RingOperationHandler.class) {
                    // A later ring that took the player over stops it and restores the volume
                    // itself; a player that was stopped already leaves only the volume to restore.
                    if (mPlayer == player || mPlayer == null) {
                        RingOperationHandler.stopRing();
                        if (mOldVolume != -1) {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOldVolume, 0);
                            mOldVolume = -1;
                        }
                    }
                }
            }
        };
        thread.start();

    }

}
