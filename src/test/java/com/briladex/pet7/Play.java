package com.briladex.pet7;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game as its users do and feeds it the steps of the file named by -Dplay, one a line:
 * wait S | tap X Y | drag X1 Y1 X2 Y2 [S] | hold X Y S | back | dialog yes|no [text] | grant | deny |
 * tilt X | alarms | restart | away M. X Y are the game's own coordinates (y up). After each step one line is
 * printed: the step, the screen, coins, level, stats, name, and what the step raised on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	@Test
	public void play() throws Exception {
		String file = System.getProperty("play");
		if (file == null || file.isEmpty()) {
			System.out.println("Play: give an input file with -Dplay=FILE");
			return;
		}
		Host host = new Host().start();
		System.out.println("start | " + host.status() + host.raised());
		for (String line : Files.readAllLines(Paths.get(file))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			try {
				step(host, line);
			} catch (RuntimeException e) {
				// A step that can't be done (no dialog to answer, a crash in the game) ends the run.
				System.out.println(line + " | " + host.status() + " | error: " + e);
				break;
			}
			System.out.println(line + " | " + host.status() + host.raised());
			if (host.activity.isFinishing()) break;
		}
	}

	static void step(Host host, String line) {
		String[] w = line.split("\\s+");
		switch (w[0]) {
			case "wait": host.play(Float.parseFloat(w[1])); break;
			case "tap": host.tap(f(w[1]), f(w[2])); break;
			case "drag": host.drag(f(w[1]), f(w[2]), f(w[3]), f(w[4]), w.length > 5 ? f(w[5]) : 0.5f); break;
			case "hold": host.hold(f(w[1]), f(w[2]), f(w[3])); break;
			case "back": host.back(); break;
			case "dialog": host.dialog(w[1].equals("yes"), w.length > 2 ? line.substring(line.indexOf(w[1]) + w[1].length()).trim() : null); break;
			case "grant": host.permissions(true); break;
			case "deny": host.permissions(false); break;
			case "tilt": host.tilt(f(w[1])); break;
			case "alarms": host.alarms(); break;
			case "restart": host.restart(0); break;
			case "away": host.restart(Integer.parseInt(w[1])); break;
			default: throw new IllegalArgumentException("unknown step: " + line);
		}
	}

	static float f(String s) {
		return Float.parseFloat(s);
	}
}
