/*
 * Puts four hand-built singleton beans in the container: the health reporter, the liveness and
 * readiness registries and the async check factory. Each bean carries exactly one qualifier, and
 * getComponents builds a new list on each call.
 */
package io.quarkus.arc.setup;

import io.quarkus.arc.Components;
import io.quarkus.arc.ComponentsProvider;
import io.quarkus.arc.InjectableBean;
import io.smallrye.health.AsyncHealthCheckFactory;
import io.smallrye.health.SmallRyeHealthReporter;
import io.smallrye.health.registry.LivenessHealthRegistry;
import io.smallrye.health.registry.ReadinessHealthRegistry;

import java.util.Collections;
import java.util.List;

import javax.enterprise.inject.Default;

import org.eclipse.microprofile.health.Liveness;
import org.eclipse.microprofile.health.Readiness;

/**
 * The beans that the health handlers look up: the SmallRye Health reporter and what it injects.
 * Arc.initialize() finds this provider through META-INF/services.
 */
public class Default_ComponentsProvider implements ComponentsProvider {

    @Override
    public Components getComponents() {
        // Each bean also gets @Any from SingletonBean.getQualifiers, so a registry lookup must
        // name @Liveness or @Readiness, as the test's liveness lookup does.
        List<InjectableBean<?>> beans = List.of(
                new SingletonBean<>(SmallRyeHealthReporter.class, Default.Literal.INSTANCE),
                new SingletonBean<>(LivenessHealthRegistry.class, Liveness.Literal.INSTANCE),
                new SingletonBean<>(ReadinessHealthRegistry.class, Readiness.Literal.INSTANCE),
                new SingletonBean<>(AsyncHealthCheckFactory.class, Default.Literal.INSTANCE));
        // Only beans are supplied; the other three collections passed here stay empty.
        return new Components(beans, Collections.emptyList(), Collections.emptyList(), Collections.emptyMap());
    }

}
