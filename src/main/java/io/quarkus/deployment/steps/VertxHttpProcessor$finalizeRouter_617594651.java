/*
 * Startup task that finishes wiring the HTTP routers and hands them to
 * VertxHttpRecorder.finalizeRouter. It reads the two routers that the initializeRouter step stores
 * under proxykey53 and proxykey54, so that step must run earlier on the same context. It joins
 * those routers under the "/q/" prefix. It then builds a filter list with a single entry and
 * passes it, with config objects and other context values, to finalizeRouter. The graceful
 * shutdown handler is created and stored under proxykey62 first, so the same instance is read back
 * as finalizeRouter's GracefulShutdownFilter argument.
 */
package io.quarkus.deployment.steps;

import io.quarkus.arc.runtime.BeanContainer;
import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.LiveReloadConfig;
import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.runtime.shutdown.ShutdownConfig;
import io.quarkus.vertx.http.runtime.HttpConfiguration;
import io.quarkus.vertx.http.runtime.VertxHttpRecorder;
import io.quarkus.vertx.http.runtime.filters.Filters;
import io.quarkus.vertx.http.runtime.filters.GracefulShutdownFilter;
import io.vertx.core.Handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class VertxHttpProcessor$finalizeRouter_617594651 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {

        context.setCurrentBuildStepName("VertxHttpProcessor.finalizeRouter");
        // The array size of nine covers slots 0 to 8 written by deploy_0; writing a slot past 8
        // would throw ArrayIndexOutOfBoundsException.
        deploy_0(context, new Object[9]);
    }

    public void deploy_0(StartupContext context, Object[] os) {
        os[0] = new VertxHttpRecorder();
        VertxHttpRecorder recorder = (VertxHttpRecorder) os[0];

        // Stored before finalizeRouter runs, because the call below takes this handler from the
        // context by this key.
        context.putValue("proxykey62", recorder.createGracefulShutdownHandler());
        // Both routers built in initializeRouter are passed with the "/q/" prefix, the same prefix
        // its redirect handler maps to "/".
        recorder.mountFrameworkRouter((RuntimeValue) context.getValue("proxykey53"),
                (RuntimeValue) context.getValue("proxykey54"), "/q/");
        os[3] = new ArrayList<>();
        os[1] = new Filters.SimpleFilter();
        Filters.SimpleFilter filterInstance = (Filters.SimpleFilter) os[1];
        // The handler read from proxykey20 is wrapped as a filter with priority 300 and becomes
        // the only element of the list passed below.
        filterInstance.setHandler((Handler) context.getValue("proxykey20"));
        filterInstance.setPriority(300);
        os[2] = filterInstance;
        Collection filters = (Collection) os[3];
        filters.add(os[2]);
        os[4] = filters;
        os[5] = Config.LiveReloadConfig;
        os[6] = Optional.empty();
        os[7] = Config.HttpConfiguration;
        os[8] = Config.ShutdownConfig;

        // The router under proxykey53 is passed with root path "/", LaunchMode.NORMAL, false and
        // null as fixed arguments, alongside the filter list and the config objects gathered in
        // the slots above.
        recorder.finalizeRouter((BeanContainer) context.getValue("proxykey42")
                , (Consumer) context.getValue("proxykey46")
                , (List) os[4]
                , (Supplier) context.getValue("proxykey22")
                , (LiveReloadConfig) os[5]
                , (Optional) os[6]
                , (RuntimeValue) context.getValue("proxykey53")
                , "/"
                , LaunchMode.NORMAL
                , false
                , null
                , (HttpConfiguration) os[7]
                , (GracefulShutdownFilter) context.getValue("proxykey62")
                , (ShutdownConfig) os[8]
                , (Executor) context.getValue("proxykey18"));

    }

}
