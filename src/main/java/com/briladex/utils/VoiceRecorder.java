/*
 * Records a short mono clip from the microphone and plays it back sped up, reporting each phase to
 * a VoiceListener. start mutes the music and arms a 0.1-second timer. update counts the timer
 * down, and when it reaches zero recordAudio opens the recorder and player. The blocking read,
 * halving and playback then run on a new thread.
 */
package com.briladex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.briladex.interfaces.VoiceListener;
import com.briladex.pet7.Game;

public class VoiceRecorder extends BaseClass{
	
	private VoiceListener listener;
	private float recordAudioT;

	public VoiceRecorder(Game game) {
		super(game);
	}
	
	private void recordAudio () {
        // 44100 * 2 * 2 = 176,400 mono samples, four seconds at 44100 Hz; halfData holds the
        // 88,200 kept samples, two seconds at the same rate.
        final short[] data = new short[44100 * 2 * 2];
        final short[] halfData = new short[44100 * 2];
        final AudioRecorder recorder;
        final AudioDevice player;
        
        try {
            recorder = Gdx.audio.newAudioRecorder(44100, true);
            player = Gdx.audio.newAudioDevice(44100, true);
        } catch (GdxRuntimeException | IllegalStateException | IllegalArgumentException e) {
            // If either device cannot be opened, the listener is told and no thread starts.
            listener.failedToRecord();
            return;
        }

        new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The listener callbacks run on this background thread, not the caller's.
				listener.startRecording();
				
		        recorder.read(data, 0, data.length); 
		        recorder.dispose();
		        
				// Keep every other sample so playback at the same rate runs twice as fast and higher pitched.
		        int j = 0;
		        for (int i = 0; i < data.length; i++){
		        	if (i % 2 == 0){
		        		halfData[j] = data[i];
		        		j++;
		        	}
		        }
		        
		        listener.startPlayback();
		        player.writeSamples(halfData, 0, halfData.length);
		        player.dispose();
		        
		        listener.finished();
			}
		}).start();
    }

	public void setListener(VoiceListener listener) {
		this.listener = listener;
	}

	public void start() {
		recordAudioT = 0.1f;
		a.music.setVolume(0);
		m.MUSIC_VOLUME = 0;
	}

	public void update(float delta) {
		if (recordAudioT > 0){
			recordAudioT-= delta;
			// The timer is now at or below zero, so recording fires once per start call.
			if (recordAudioT <= 0) recordAudio();
		}
	}
}
