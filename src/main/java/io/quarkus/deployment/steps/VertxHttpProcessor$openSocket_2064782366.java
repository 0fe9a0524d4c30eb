/*
 * Startup task that starts the HTTP server through VertxHttpRecorder.startServer. It passes the
 * supplier under proxykey22, the ShutdownContext, the build-time and runtime HTTP config,
 * LaunchMode.NORMAL, fixed flags and the supplier under proxykey24. Any throwable raised inside
 * passes out through rethrow unchanged, so deploy needs no throws clause.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.ShutdownContext;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.vertx.http.runtime.HttpBuildTimeConfig;
import io.quarkus.vertx.http.runtime.HttpConfiguration;
import io.quarkus.vertx.http.runtime.VertxHttpRecorder;

import java.util.function.Supplier;

public class VertxHttpProcessor$openSocket_2064782366 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {

        context.setCurrentBuildStepName("VertxHttpProcessor.openSocket");
        deploy_0(context, new Object[3]);
    }

    public void deploy_0(StartupContext context, Object[] os) {
        try {
            // Everything sits inside the try so that a failure while reading config or creating
            // the recorder also goes through rethrow.
            os[1] = Config.HttpBuildTimeConfig;
            os[2] = Config.HttpConfiguration;
            os[0] = new VertxHttpRecorder();
            VertxHttpRecorder recorder = (VertxHttpRecorder) os[0];

            // The ShutdownContext is looked up by its class name as the key, and the last argument
            // is an empty string.
            recorder.startServer((Supplier) context.getValue("proxykey22")
                    , (ShutdownContext) context.getValue("io.quarkus.runtime.ShutdownContext")
                    , (HttpBuildTimeConfig) os[1]
                    , (HttpConfiguration) os[2]
                    , LaunchMode.NORMAL
                    , false
                    , true
                    , (Supplier) context.getValue("proxykey24")
                    , "");
        } catch (Throwable undeclared) {
            // rethrow always throws before returning, and the throw keyword only gives the catch
            // block an ending the language accepts.
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, and the cast is unchecked under
        // erasure, so a checked exception leaves as itself without wrapping.
        throw (T) thrown;
    }

}
