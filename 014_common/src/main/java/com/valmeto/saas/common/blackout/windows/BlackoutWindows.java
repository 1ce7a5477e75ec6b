package com.valmeto.saas.common.blackout.windows;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of the blackout window file: a list of BlackoutWindow elements, in the order they are
 * checked.
 */
@XmlRootElement(name = "BlackoutWindows")
public class BlackoutWindows {

	private ArrayList<BlackoutWindow> blackoutWindows;

	public BlackoutWindows() {
	}

	public ArrayList<BlackoutWindow> getBlackoutWindows() {
		return blackoutWindows;
	}

	@XmlElement(name = "BlackoutWindow")
	public void setBlackoutWindows(ArrayList<BlackoutWindow> blackoutWindows) {
		this.blackoutWindows = blackoutWindows;
	}

	/**
	 * One line a window, numbered from 1 as delete takes them.
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		if (blackoutWindows != null) {
			for (int i = 0; i < blackoutWindows.size(); i++) {
				b.append(i + 1).append(". ").append(blackoutWindows.get(i)).append("\n");
			}
		}
		return b.toString();
	}
}
