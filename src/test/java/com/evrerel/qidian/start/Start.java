package com.evrerel.qidian.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubserver.Server;

/**
 * The start (README): runs the backend stand-in on 127.0.0.1 and the app in Robolectric from its launcher activity,
 * pointed at the stand-in through the app's own preference HttpEqClient_url, and prints what each screen shows.
 * mvn -q test-compile exec:exec -Dexec.classpathScope=test -Dexec.executable=java \
 *   -Dexec.args="-cp %classpath com.evrerel.qidian.start.Start [phone password]"
 */
public class Start {

    // Robolectric loads the app's side in a class loader of its own: what it needs goes through system properties

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length == 2) {
            System.setProperty("start.phone", args[0]);
            System.setProperty("start.password", args[1]);
        }
        Server server = new Server().start(0);
        System.setProperty("start.url", server.url());
        System.out.println("[start] stand-in server at " + server.url());
        Result r = new JUnitCore().run(AppHost.class);
        for (Failure f : r.getFailures()) {
            System.out.println("[start] " + f.getTrace());
        }
        server.stop();
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
