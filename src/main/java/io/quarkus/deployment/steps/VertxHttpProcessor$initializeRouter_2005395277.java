package io.quarkus.deployment.steps;

import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.smallrye.health.runtime.SmallRyeHealthGroupHandler;
import io.quarkus.smallrye.health.runtime.SmallRyeHealthHandler;
import io.quarkus.smallrye.health.runtime.SmallRyeLivenessHandler;
import io.quarkus.smallrye.health.runtime.SmallRyeReadinessHandler;
import io.quarkus.smallrye.health.runtime.SmallRyeWellnessHandler;
import io.quarkus.vertx.http.runtime.BasicRoute;
import io.quarkus.vertx.http.runtime.HandlerType;
import io.quarkus.vertx.http.runtime.VertxHttpRecorder;
import io.vertx.core.Handler;

import java.util.function.Function;
import java.util.function.Supplier;

public class VertxHttpProcessor$initializeRouter_2005395277 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {

        context.setCurrentBuildStepName("VertxHttpProcessor.initializeRouter");
        // Twenty-five slots match indexes 0 to 24 used by deploy_0.
        deploy_0(context, new Object[25]);
    }

    public void deploy_0(StartupContext context, Object[] os) {
        os[0] = new VertxHttpRecorder();
        VertxHttpRecorder recorder = (VertxHttpRecorder) os[0];

        // Each call's result gets its own key: proxykey53 receives the application routes and
        // proxykey54 the health routes below.
        context.putValue("proxykey53", recorder.initializeRouter((Supplier) context.getValue("proxykey22")
        ));
        context.putValue("proxykey54", recorder.initializeRouter((Supplier) context.getValue("proxykey22")
        ));
        os[1] = new BasicRoute();
        BasicRoute healthRoute = (BasicRoute) os[1];
        // The BasicRoute is cast to Function for addRoute, so the route object itself serves as
        // the route description; the local is kept for reuse on proxykey53 further down.
        healthRoute.setPath("/health");
        os[2] = healthRoute;
        os[3] = new SmallRyeHealthHandler();
        os[4] = os[3];
        // Health handlers are registered as HandlerType.BLOCKING, unlike the NORMAL handlers on
        // the other router.
        recorder.addRoute((RuntimeValue) context.getValue("proxykey54")
                , (Function) os[2]
                , (Handler) os[4]
                , HandlerType.BLOCKING
        );
        os[5] = new BasicRoute();
        BasicRoute liveRoute = (BasicRoute) os[5];
        liveRoute.setPath("/health/live");
        os[6] = liveRoute;
        os[7] = new SmallRyeLivenessHandler();
        os[8] = os[7];
        recorder.addRoute((RuntimeValue) context.getValue("proxykey54")
                , (Function) os[6]
                , (Handler) os[8]
                , HandlerType.BLOCKING
        );
        os[9] = new BasicRoute();
        BasicRoute readyRoute = (BasicRoute) os[9];
        readyRoute.setPath("/health/ready");
        os[10] = readyRoute;
        os[11] = new SmallRyeReadinessHandler();
        os[12] = os[11];
        recorder.addRoute((RuntimeValue) context.getValue("proxykey54")
                , (Function) os[10]
                , (Handler) os[12]
                , HandlerType.BLOCKING
        );
        os[13] = new BasicRoute();
        BasicRoute groupRoute = (BasicRoute) os[13];
        groupRoute.setPath("/health/group");
        os[14] = groupRoute;
        os[15] = new SmallRyeHealthGroupHandler();
        os[16] = os[15];
        recorder.addRoute((RuntimeValue) context.getValue("proxykey54")
                , (Function) os[14]
                , (Handler) os[16]
                , HandlerType.BLOCKING
        );
        os[17] = new BasicRoute();
        BasicRoute wellRoute = (BasicRoute) os[17];
        wellRoute.setPath("/health/well");
        os[18] = wellRoute;
        os[19] = new SmallRyeWellnessHandler();
        os[20] = os[19];
        recorder.addRoute((RuntimeValue) context.getValue("proxykey54")
                , (Function) os[18]
                , (Handler) os[20]
                , HandlerType.BLOCKING
        );
        os[21] = new BasicRoute();
        BasicRoute rootRoute = (BasicRoute) os[21];
        rootRoute.setPath("/");
        // The root and wildcard routes share order 10001 and the same handler from proxykey51, so
        // both paths reach one handler.
        rootRoute.setOrder(10001);
        os[22] = rootRoute;
        recorder.addRoute((RuntimeValue) context.getValue("proxykey53")
                , (Function) os[22]
                , (Handler) context.getValue("proxykey51")
                , HandlerType.NORMAL
        );
        os[23] = new BasicRoute();
        BasicRoute wildcardRoute = (BasicRoute) os[23];
        wildcardRoute.setPath("/*");
        wildcardRoute.setOrder(10001);
        os[24] = wildcardRoute;
        recorder.addRoute((RuntimeValue) context.getValue("proxykey53")
                , (Function) os[24]
                , (Handler) context.getValue("proxykey51")
                , HandlerType.NORMAL
        );
        // The health routes are also registered on the main router, redirecting to the framework paths
        recorder.setNonApplicationRedirectHandler("/q/", "/");
        // A redirect handler is fetched and stored under its own key before each of the five
        // routes, proxykey56 to proxykey60, and each addRoute reads back the key stored just
        // before it.
        context.putValue("proxykey56", recorder.getNonApplicationRedirectHandler());
        // The same healthRoute object added to proxykey54 above is reused here, so both routers
        // carry the identical path.
        recorder.addRoute((RuntimeValue) context.getValue("proxykey53")
                , healthRoute
                , (Handler) context.getValue("proxykey56")
                , HandlerType.BLOCKING
        );
        context.putValue("proxykey57", recorder.getNonApplicationRedirectHandler());
        recorder.addRoute((RuntimeValue) context.getValue("proxykey53")
                , liveRoute
                , (Handler) context.getValue("proxykey57")
                , HandlerType.BLOCKING
        );
        context.putValue("proxykey58", recorder.getNonApplicationRedirectHandler());
        recorder.addRoute((RuntimeValue) context.getValue("proxykey53")
                , readyRoute
                , (Handler) context.getValue("proxykey58")
                , HandlerType.BLOCKING
        );
        context.putValue("proxykey59", recorder.getNonApplicationRedirectHandler());
        recorder.addRoute((RuntimeValue) context.getValue("proxykey53")
                , groupRoute
                , (Handler) context.getValue("proxykey59")
                , HandlerType.BLOCKING
        );
        context.putValue("proxykey60", recorder.getNonApplicationRedirectHandler());
        recorder.addRoute((RuntimeValue) context.getValue("proxykey53")
                , wellRoute
                , (Handler) context.getValue("proxykey60")
                , HandlerType.BLOCKING
        );

    }

}
