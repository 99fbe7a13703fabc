/*
 * Gets streak bonus and time boost events from Logic.
 */
package com.lorviza.geoquiz;

public interface LogicListener {

	public void extraInfo(int multiply, int points, int timeBoost);
}
