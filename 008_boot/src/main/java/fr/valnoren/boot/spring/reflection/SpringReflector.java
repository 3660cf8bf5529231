/*
 * Static helpers that detect Spring AOP proxies and unwrap one to the object behind it through its
 * target source, passing any non-proxy back unchanged.
 */
package fr.valnoren.boot.spring.reflection;

import org.springframework.aop.framework.Advised;
import org.springframework.aop.support.AopUtils;

/**
 * Provides reflection functionalities related to Spring library.
 *
 */
public final class SpringReflector
{
    public static boolean isProxy(final Object object)
    {
        return AopUtils.isAopProxy(object);
    }
    public static Object getProxyTarget(final Object object)
    {
        if (!isProxy(object)) {
            return object;
        }
        try {
            return ((Advised)object).getTargetSource().getTarget();
        }
        catch (Exception ex) {
            // The target source's lookup can throw a checked exception, which is rethrown
            // unchecked so callers need no throws clause.
            throw new IllegalStateException(ex);
        }
    }
    
    private SpringReflector() {
        // Prevents external instantiation
    }
}
