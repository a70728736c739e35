package event;

import annotation.Subscribe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import executor.BackgroundExecutor;
import util.MainThread;

/**
 * Delivers posted events, on the main thread, to the @Subscribe methods of registered objects
 * whose single parameter accepts the event.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    /**
     * Copy-on-write, so registering or unregistering during a delivery does not disturb the loop
     * in post.
     */
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        if (!BackgroundExecutor.isMainThread()) {
            // Events posted off the main thread are delivered later, not before post returns.
            MainThread.getInstance().post(() -> post(event));
            return;
        }
        for (Object subscriber : subscribers) {
            // A subscriber unregistered by an earlier delivery of this event is skipped.
            if (!subscribers.contains(subscriber)) {
                continue;
            }
            for (Method method : findSubscriberMethods(subscriber.getClass())) {
                // A method whose parameter is a supertype of the event also receives it.
                if (method.getParameterTypes()[0].isInstance(event)) {
                    invoke(method, subscriber, event);
                }
            }
        }
    }

    /**
     * Annotated methods of the class and its super classes; an overriding method counts once,
     * and the call dispatches to the override even when only the super method is annotated.
     */
    private static List<Method> findSubscriberMethods(Class<?> type) {
        List<Method> methods = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1
                        && seen.add(method.getName() + method.getParameterTypes()[0].getName())) {
                    // Lets private subscriber methods be called.
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        return methods;
    }

    private static void invoke(Method method, Object subscriber, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // A runtime exception from a subscriber propagates unchanged and stops delivery to the
            // remaining subscribers.
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
