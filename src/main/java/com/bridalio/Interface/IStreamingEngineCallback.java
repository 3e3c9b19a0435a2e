package com.bridalio.Interface;

/**
 * Receives the state of the camera streaming engine (PlayEngine.setStreamingEngineCallback).
 */
public interface IStreamingEngineCallback {

	void updateInterfaceForStreamingEngine(int state, String errorString);
}
