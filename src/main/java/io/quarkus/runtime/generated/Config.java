/*
 * Holds eight configuration roots as static fields that the startup code reads. readConfig builds
 * one SmallRyeConfig, installs it both as the Quarkus config and as the MicroProfile config for
 * the current context class loader, then creates each root and fills its fields. Each field is
 * null until readConfig runs, and another call replaces every root with a new object.
 */
package io.quarkus.runtime.generated;

import io.quarkus.runtime.LiveReloadConfig;
import io.quarkus.runtime.ThreadPoolConfig;
import io.quarkus.runtime.configuration.ConfigInstantiator;
import io.quarkus.runtime.configuration.ConfigUtils;
import io.quarkus.runtime.configuration.QuarkusConfigFactory;
import io.quarkus.runtime.logging.LogBuildTimeConfig;
import io.quarkus.runtime.logging.LogConfig;
import io.quarkus.runtime.shutdown.ShutdownConfig;
import io.quarkus.vertx.core.runtime.config.VertxConfiguration;
import io.quarkus.vertx.http.runtime.HttpBuildTimeConfig;
import io.quarkus.vertx.http.runtime.HttpConfiguration;
import io.quarkus.vertx.http.runtime.HttpHostConfigSource;
import io.smallrye.config.SmallRyeConfig;

import org.eclipse.microprofile.config.spi.ConfigProviderResolver;

/**
 * The configuration roots that the startup tasks and the start read. readConfig fills them from
 * application.properties, system properties and the environment.
 */
public class Config {

    public static LiveReloadConfig LiveReloadConfig;
    public static HttpConfiguration HttpConfiguration;
    public static ShutdownConfig ShutdownConfig;
    public static HttpBuildTimeConfig HttpBuildTimeConfig;
    public static VertxConfiguration VertxConfiguration;
    public static ThreadPoolConfig ThreadPoolConfig;
    public static LogConfig LogConfig;
    public static LogBuildTimeConfig LogBuildTimeConfig;

    public static void readConfig() {
        // The host source has a low ordinal, so that any other source may still set quarkus.http.host
        SmallRyeConfig config = ConfigUtils.configBuilder(true)
                .withSources(new HttpHostConfigSource(Integer.MIN_VALUE))
                .build();
        QuarkusConfigFactory.setConfig(config);
        // Registering with the resolver lets ConfigProvider.getConfig(), as in
        // SingletonBean.configValue, find this config through this thread's class loader.
        ConfigProviderResolver.instance().registerConfig(config, Thread.currentThread().getContextClassLoader());

        // The roots are filled only after both registrations, so every root reads the config built
        // above.
        LiveReloadConfig = fill(new LiveReloadConfig());
        HttpConfiguration = fill(new HttpConfiguration());
        ShutdownConfig = fill(new ShutdownConfig());
        HttpBuildTimeConfig = fill(new HttpBuildTimeConfig());
        VertxConfiguration = fill(new VertxConfiguration());
        ThreadPoolConfig = fill(new ThreadPoolConfig());
        LogConfig = fill(new LogConfig());
        LogBuildTimeConfig = fill(new LogBuildTimeConfig());
    }

    /**
     * handleObject fills the root's fields in place, which is why the same object can be returned
     * as the filled root.
     */
    private static <T> T fill(T root) {
        ConfigInstantiator.handleObject(root);
        return root;
    }

}
