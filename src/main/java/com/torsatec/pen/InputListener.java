package com.torsatec.pen;

/**
 * Receives raw pen events that the service forwards through InputClient.
 */
public interface InputListener {
	public int onInputTouch(int deviceType, int deviceId, int eventAction,
							int screenX, int screenY);
}
