/*
 * A public, mutable alarm time whose equality ignores state.
 */
package com.solvito.tiku.info;

/**
 * 一个学习提醒时间。isAlarm 为开关，state 为 true 时响铃、false 时振动。
 * 时、分、秒与开关都相同即相等：AlarmReceiver 每秒拿当前时刻去列表里找。
 */
public class TimerAlarm {

	public int Hour;
	public int Minute;
	public int Seconds;
	public boolean isAlarm;
	public boolean state;

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TimerAlarm)) {
			return false;
		}
		TimerAlarm t = (TimerAlarm) o;
		// state is left out, so a ring alarm and a vibrate alarm with the same time and switch
		// count as one entry.
		return Hour == t.Hour && Minute == t.Minute && Seconds == t.Seconds && isAlarm == t.isAlarm;
	}

	@Override
	public int hashCode() {
		// Seconds since midnight, for example 07:30:15 gives 27015. isAlarm is left out of the
		// hash, but equal objects share it anyway.
		return (Hour * 60 + Minute) * 60 + Seconds;
	}
}
