/*
 * Lists the stages a quiz session can be in.
 */
package com.lorviza.geoquiz;

public enum State {
	START, PLAYING, NEXT_QUESTION, STOP, PAUSE, RESUME, BEFORE_NEXT_QUESTION;
}
