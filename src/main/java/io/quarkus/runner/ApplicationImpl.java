/*
 * Starts and stops the HTTP service by running its setup steps by hand. doStart reads the
 * configuration, sets up logging, then stores the executor, CORS handler, Vert.x instance,
 * event-loop count, bean container, static-resource handler and a pass-through route handler in
 * one StartupContext under string keys. The three deploy steps read those values back, and the
 * shutdown listener stored under proxykey62 is registered before the socket opens. A failure
 * closes the context and rethrows; doStop closes the same context.
 */
package io.quarkus.runner;

import io.quarkus.arc.runtime.ArcRecorder;
import io.quarkus.bootstrap.runner.Timing;
import io.quarkus.deployment.steps.VertxHttpProcessor$finalizeRouter_617594651;
import io.quarkus.deployment.steps.VertxHttpProcessor$initializeRouter_2005395277;
import io.quarkus.deployment.steps.VertxHttpProcessor$openSocket_2064782366;
import io.quarkus.runtime.Application;
import io.quarkus.runtime.ExecutorRecorder;
import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.Quarkus;
import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.ShutdownContext;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.generated.Config;
import io.quarkus.runtime.logging.LoggingSetupRecorder;
import io.quarkus.runtime.shutdown.ShutdownListener;
import io.quarkus.runtime.shutdown.ShutdownRecorder;
import io.quarkus.vertx.core.runtime.VertxCoreRecorder;
import io.quarkus.vertx.http.runtime.StaticResourcesRecorder;
import io.quarkus.vertx.http.runtime.cors.CORSRecorder;
import io.vertx.core.Handler;
import io.vertx.ext.web.RoutingContext;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * The application that Quarkus.run starts: it reads the configuration, stores the values that the
 * startup tasks read, and runs initializeRouter, finalizeRouter and openSocket in that order.
 */
public class ApplicationImpl extends Application {

    private static final String NAME = "http-service";

    /**
     * A new context is made on each doStart, and doStop needs a prior doStart because this stays
     * null until then.
     */
    private StartupContext context;

    public static void main(String[] args) {
        // Set before any logging class is loaded, so java.util.logging uses the JBoss log manager.
        System.setProperty("java.util.logging.manager", "org.jboss.logmanager.LogManager");
        Timing.staticInitStarted();
        Quarkus.run(args);
    }

    @Override
    protected void doStart(String[] args) {
        context = new StartupContext();
        // Tasks that the recorders below register with this shutdown context run when
        // context.close() is called.
        ShutdownContext shutdownContext = (ShutdownContext) context.getValue("io.quarkus.runtime.ShutdownContext");
        try {
            // Must come first: every Config root used below stays null until readConfig fills it.
            Config.readConfig();
            new LoggingSetupRecorder().initializeLogging(Config.LogConfig, Config.LogBuildTimeConfig,
                    Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                    new RuntimeValue<>(Optional.empty()));

            // The keys are the names the deploy steps read back, so each value must be stored
            // before the step that reads it.
            context.putValue("proxykey18",
                    new ExecutorRecorder().setupRunTime(shutdownContext, Config.ThreadPoolConfig, LaunchMode.NORMAL));
            // The CORS handler is null unless quarkus.http.cors=true, and finalizeRouter then skips its filter
            context.putValue("proxykey20", new CORSRecorder().corsHandler(Config.HttpConfiguration));
            VertxCoreRecorder vertxRecorder = new VertxCoreRecorder();
            context.putValue("proxykey22", vertxRecorder.configureVertx(Config.VertxConfiguration, LaunchMode.NORMAL,
                    shutdownContext, Collections.emptyList()));
            context.putValue("proxykey24", vertxRecorder.calculateEventLoopThreads(Config.VertxConfiguration));
            ArcRecorder arcRecorder = new ArcRecorder();
            // The bean container must exist before the router steps, whose health handlers look up
            // beans in it.
            context.putValue("proxykey42",
                    arcRecorder.initBeanContainer(arcRecorder.getContainer(shutdownContext), Collections.emptyList()));
            // No static files ship with this program
            StaticResourcesRecorder staticResources = new StaticResourcesRecorder();
            staticResources.staticInit(Collections.emptySet());
            context.putValue("proxykey46", staticResources.start());
            // This part of the program holds no application resources: the router answers 404
            context.putValue("proxykey51", (Handler<RoutingContext>) RoutingContext::next);

            // Order matters: finalizeRouter builds on the router that initializeRouter made, and
            // openSocket binds the port only after the routes and the shutdown listener are in
            // place.
            new VertxHttpProcessor$initializeRouter_2005395277().deploy(context);
            new VertxHttpProcessor$finalizeRouter_617594651().deploy(context);
            // The graceful shutdown filter drains requests only once it is registered as a listener
            new ShutdownRecorder().setListeners(List.of((ShutdownListener) context.getValue("proxykey62")),
                    Config.ShutdownConfig);
            new VertxHttpProcessor$openSocket_2064782366().deploy(context);
        } catch (Exception e) {
            // Closing runs the shutdown tasks registered so far, so a partial start releases what
            // it already created.
            context.close();
            throw new RuntimeException("Failed to start " + NAME, e);
        }
        // Reached only when every step succeeded, so a failed start prints no startup time.
        Timing.printStartupTime(NAME, "1.0.0-SNAPSHOT", "1.13.7.Final", "cdi, smallrye-health, vertx, vertx-web",
                "prod", false);
    }

    @Override
    protected void doStop() {
        context.close();
    }

    @Override
    public String getName() {
        return NAME;
    }

}
