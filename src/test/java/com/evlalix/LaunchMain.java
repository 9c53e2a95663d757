package com.evlalix;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Plain-java start (run-app.sh): java com.evlalix.LaunchMain GAME [input tokens...]
 * Runs AppLauncher.run under Robolectric; exits 0 when the run went through, else 1.
 */
public class LaunchMain {

	public static void main(String[] args) {
		if (args.length == 0) {
			System.err.println("usage: ./run-app.sh GAME [click:ID menu:CAPTION key:DPAD_UP touch:X,Y drag:X1,Y1,X2,Y2"
					+ " fling:X1,Y1,X2,Y2 text:ID=WORDS text:N=WORDS pause resume stop start wait:SECONDS shot:FILE.png ...]");
			System.exit(2);
		}
		System.setProperty("launch.args", String.join("\n", args));
		Result result = new JUnitCore().run(Request.method(AppLauncher.class, "run"));
		for (Failure f : result.getFailures()) System.err.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
