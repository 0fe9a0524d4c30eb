/*
 * Builds one instance of a given class by reflection and serves it to the container as a
 * singleton. get guards the cached instance with the object's lock and calls create only while it
 * is null. create runs the no-args constructor, fills each @Inject field through resolve, then
 * runs @PostConstruct methods. resolve chooses a value by the kind of field: a config property,
 * the bean manager, an Instance handle, or another container bean found by the field's qualifiers.
 */
package io.quarkus.arc.setup;

import io.quarkus.arc.Arc;
import io.quarkus.arc.InjectableBean;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.spi.BeanManager;
import javax.inject.Inject;
import javax.inject.Qualifier;
import javax.inject.Singleton;

import org.eclipse.microprofile.config.ConfigProvider;
import org.eclipse.microprofile.config.inject.ConfigProperty;

import io.smallrye.config.SmallRyeConfig;

/**
 * A singleton bean of a class with a no-args constructor, its @Inject fields and its
 * @PostConstruct methods, made on the first get.
 */
public class SingletonBean<T> implements InjectableBean<T> {

    private final Class<T> beanClass;
    private final Annotation qualifier;
    /**
     * Null until the first get, and written only under the lock in get.
     */
    private T instance;

    public SingletonBean(Class<T> beanClass, Annotation qualifier) {
        this.beanClass = beanClass;
        this.qualifier = qualifier;
    }

    @Override
    public synchronized T get(CreationalContext<T> creationalContext) {
        // A direct call to create skips this cache and builds a new object each time.
        if (instance == null) {
            instance = create(creationalContext);
        }
        return instance;
    }

    @Override
    public T create(CreationalContext<T> creationalContext) {
        try {
            T created = beanClass.getDeclaredConstructor().newInstance();
            // Walks up the superclass chain so inherited @Inject fields are filled too, stopping
            // before Object; subclass fields are set before superclass ones.
            for (Class<?> type = beanClass; type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Inject.class)) {
                        field.setAccessible(true);
                        field.set(created, resolve(field));
                    }
                }
            }
            // Unlike the field loop, this scans only methods declared on beanClass itself, and
            // with several such methods their order is whatever getDeclaredMethods returns.
            for (Method method : beanClass.getDeclaredMethods()) {
                if (method.isAnnotationPresent(PostConstruct.class)) {
                    method.setAccessible(true);
                    method.invoke(created);
                }
            }
            return created;
        } catch (ReflectiveOperationException e) {
            // Constructor, access and invocation failures end up here, including an exception
            // thrown inside a @PostConstruct method, which arrives wrapped in
            // InvocationTargetException.
            throw new IllegalStateException("Cannot create " + beanClass.getName(), e);
        }
    }

    private static Object resolve(Field field) {
        Class<?> type = field.getType();
        // Checked first, so a field with both @ConfigProperty and a qualifier is read from config,
        // not from the container.
        ConfigProperty property = field.getAnnotation(ConfigProperty.class);
        if (property != null) {
            return configValue(property, type);
        }
        if (type == BeanManager.class) {
            return Arc.container().beanManager();
        }
        // Keeps only annotations whose own type is meta-annotated with @Qualifier, so @Inject
        // itself is dropped.
        Annotation[] qualifiers = Arrays.stream(field.getAnnotations())
                .filter(a -> a.annotationType().isAnnotationPresent(Qualifier.class))
                .toArray(Annotation[]::new);
        if (type == Instance.class) {
            // Takes the first type argument, e.g. Instance<HealthCheck> gives HealthCheck; the
            // field must be declared with a plain class argument or the casts throw
            // ClassCastException.
            Type element = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            return Arc.container().select((Class<?>) element, qualifiers);
        }
        return Arc.container().instance(field.getGenericType(), qualifiers).get();
    }

    private static <V> V configValue(ConfigProperty property, Class<V> type) {
        SmallRyeConfig config = (SmallRyeConfig) ConfigProvider.getConfig();
        // When the property is unset, the annotation's defaultValue string is converted to the
        // field type, e.g. defaultValue "false" on a Boolean field gives false.
        return config.getOptionalValue(property.name(), type)
                .orElseGet(() -> config.convert(property.defaultValue(), type));
    }

    @Override
    public String getIdentifier() {
        // E.g. SmallRyeHealthReporter with @Default gives
        // "io.smallrye.health.SmallRyeHealthReporter_Default"; two beans of the same class and
        // qualifier would get the same identifier.
        return beanClass.getName() + "_" + qualifier.annotationType().getSimpleName();
    }

    @Override
    public Class<?> getBeanClass() {
        return beanClass;
    }

    @Override
    public Class<? extends Annotation> getScope() {
        return Singleton.class;
    }

    @Override
    public Set<Type> getTypes() {
        // Only the class itself and Object are listed; its superclasses and interfaces are not.
        return Set.of(beanClass, Object.class);
    }

    @Override
    public Set<Annotation> getQualifiers() {
        // @Any is added so that a selection with @Any also matches this bean.
        return Set.of(qualifier, Any.Literal.INSTANCE);
    }

}
