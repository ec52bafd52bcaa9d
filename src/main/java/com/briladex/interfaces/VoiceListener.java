/*
 * Callbacks for each stage of voice recording and playback, including failure.
 */
package com.briladex.interfaces;

public interface VoiceListener {

	public void startRecording();

	public void failedToRecord();

	public void finished();

	public void startPlayback();

}
