/*
 * Receives each touch sample the service reports, forwarded by InputClient.
 */
package com.torsatec.pen;

public interface InputListener {
	public int onInputTouch(int type, int x, int y, int pressure,
							int tool);
}
